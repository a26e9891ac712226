/*
 * Keeps the game's persistent user settings as a singleton created when the class loads, built on
 * ApplicationPreferences with TTMap.class. Each setting is a typed get/put on the inherited fPrefs
 * store under a fixed key, and each getter supplies its default when nothing is stored. Access
 * rights are saved as a protobuf message that is Base64-encoded and then encrypted with
 * rightSecret under "xrights.<user>". The first read of a user whose rights exist only in the
 * older binary "rights.<user>" form converts them to the new key and removes the old entry.
 */
package com.ralretia.tt.application;

import com.ralretia.applet.ApplicationPreferences;
import com.ralretia.applet.PreferencesCipher;
import com.ralretia.game.pb.PBGame;
import com.ralretia.game.pb.TTPB;
import com.ralretia.tt.TTGameAccessRights;
import com.ralretia.tt.map.TTMap;
import com.ralretia.util.Base64;
import com.ralretia.util.Log;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTAppPreferences extends ApplicationPreferences {
	private static final Logger log = LoggerFactory.getLogger(TTAppPreferences.class);
	
	// Placeholder key for the stored access rights cipher
	private static final byte[] rightSecret = {
		(byte)(0x00), (byte)(0x00), (byte)(0x00), (byte)(0x00),
		(byte)(0x00), (byte)(0x00), (byte)(0x00), (byte)(0x00), 
		(byte)(0x00), (byte)(0x00), (byte)(0x00), (byte)(0x00),
		(byte)(0x00), (byte)(0x00), (byte)(0x00), (byte)(0x00)
	};
	
	static {
		// The inherited fInstance is assigned here at class load, which is what lets getInstance
		// cast and return it without a null check.
		fInstance = new TTAppPreferences();
	}
	
	private TTAppPreferences ()
	{
		super(TTMap.class);
	}
	
	public static TTAppPreferences getInstance ()
	{
		return (TTAppPreferences)fInstance;
	}
	
	/**
	 * A missing stored login falls back to the system "user.name" property, or "" when that is
	 * unset, so this never returns null.
	 */
	public String getLogin ()
	{
		String login = super.getLogin();
		if (login == null)
			login = System.getProperty("user.name", "");
		return login;
	}
	
	public String getPassword ()
	{
		String pass = super.getPassword();
		if (pass == null)
			pass = "";
		return pass;
	}
	
	public int getAvatar()
	{
		return fPrefs.getInt("avatar", 0);
	}
	
	public void setAvatar(int av)
	{
		fPrefs.putInt("avatar", av);
	}	
	
	/**
	 * Each webcard has its own key, e.g. i = 2 reads "ch2"; the result is null when nothing is
	 * stored.
	 */
	public String getWebcard(int i)
	{
		return fPrefs.get("ch" + i, null);
	}
	
	public void setLastMap(int l)
	{
		fPrefs.putInt("lastmap", l);
	}
	
	public int getLastMap()
	{
		return fPrefs.getInt("lastmap", 0);
	}	
	
	public void setShowStartHelp(boolean helpon)
	{
		fPrefs.putBoolean("help", helpon);
	}
	
	public boolean showStartHelp()
	{
		return fPrefs.getBoolean("help", true);
	}
	
	public void setShowUSA1910StartHelp(boolean helpon)
	{
		fPrefs.putBoolean("help1910", helpon);
	}
	
	public boolean showUSA1910StartHelp()
	{
		return fPrefs.getBoolean("help1910", true);
	}
	
	/**
	 * Reads the older binary rights format. Missing data or an IOException leaves a fresh
	 * TTGameAccessRights in place, and the result always has "us" allowed, so even an unknown user
	 * gets that map.
	 */
	@Deprecated
	private TTGameAccessRights getUserRights(String username)
	{
		TTGameAccessRights rights;
		byte[] rd = fPrefs.getByteArray("rights." + username, null);
		rights = new TTGameAccessRights();
		if (rd != null)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(rd);
				rights = (TTGameAccessRights) rights.read(new DataInputStream(bais));
				bais.close();
			}
			catch (IOException e)
			{
				Log.logDebug(e);
			}
		}
		if (!rights.isUSAllowed())
			rights.allow("us");
		return rights;
	}
	
	/**
	 * The ttRights extension is cleared from a rebuilt copy before storing, so the caller's
	 * message is untouched because protobuf messages are immutable. The bytes are Base64-encoded,
	 * then encrypted; on IOException the error is logged and nothing is written.
	 */
	public void setUserRights(String username, PBGame.AccessRights rights)
	{
		ByteString.Output output = ByteString.newOutput();
		try
		{
			rights = PBGame.AccessRights.newBuilder(rights).clearExtension(TTPB.ttRights).build();
			rights.writeTo(output);
			String d = PreferencesCipher.encrypt(rightSecret, Base64.encode(output.toByteString().toByteArray()));
			fPrefs.put("xrights." + username, d);
		}
		catch (IOException e)
		{
			log.error("Exception caught", e);
		}		
	}
	
	/**
	 * There are three outcomes: no "xrights" entry converts the legacy rights, an entry that
	 * decrypts and parses is returned, and a failed decrypt or parse yields the default
	 * AccessRights instance. The method never returns null.
	 */
	public PBGame.AccessRights getXUserRights(String username)
	{
		PBGame.AccessRights rights = null;
		String r = fPrefs.get("xrights." + username, null);
		if (r == null)
		{
			TTGameAccessRights rt = getUserRights(username);
			setUserRights(username, rt.toPB());
			// Removing the legacy key makes later calls take the "xrights" path. The returned
			// value comes straight from toPB, while the stored copy has ttRights cleared.
			fPrefs.remove("rights." + username);
			return rt.toPB();
		}
		else
		{
			String s = PreferencesCipher.decrypt(rightSecret, r);
			if (s != null)
			{
				try
				{
					rights = PBGame.AccessRights.parseFrom(Base64.decode(s));
				}
				catch (InvalidProtocolBufferException e)
				{
					log.error("Exception caught", e);
				}
			}
		}
		if (rights == null)
			rights = PBGame.AccessRights.getDefaultInstance();
		return rights;
	}
	
	public void setHoFMode(boolean hof)
	{
		fPrefs.putBoolean("hof", hof);
	}
	
	public boolean getHoFMode()
	{
		return fPrefs.getBoolean("hof", true);
	}
	
	/**
	 * Running this class with the argument "remove" calls the inherited remove on the singleton's
	 * stored preferences.
	 */
	public static void main (String[] args) throws Exception
	{
		if (args[0] != null && args[0].equals("remove"))
			TTAppPreferences.getInstance().remove();
	}
		
	public void setVoiceOver(boolean voiceOver)
	{
		  fPrefs.putBoolean("voiceover", voiceOver);
	}

	public boolean getVoiceOver()
	{
		  return fPrefs.getBoolean("voiceover", true);
	}
	
	public void setRanked(boolean ranked)
	{
		  fPrefs.putBoolean("ranked", ranked);
	}

	public boolean getRanked()
	{
		  return fPrefs.getBoolean("ranked", false);
	}
	
	public void setLurkableCards(boolean lurkableCards)
	{
		  fPrefs.putBoolean("lurkablecards", lurkableCards);
	}

	public boolean getLurkableCards()
	{
		  return fPrefs.getBoolean("lurkablecards", true);
	}
	
	public void setDoNotPlayFirst(boolean dnpf)
	{
		  fPrefs.putBoolean("doNotPlayFirst", dnpf);
	}
		  
	public boolean getDoNotPlayFirst()
	{
		  return fPrefs.getBoolean("doNotPlayFirst", false);
	}
	
	public void setTalkingBots(boolean dnpf)
	{
		  fPrefs.putBoolean("talkingBots", dnpf);
	}
		  
	public boolean getTalkingBots()
	{
		  return fPrefs.getBoolean("talkingBots", false);
	}
	
	public void setPrivateGame(boolean privategame)
	{
		  fPrefs.putBoolean("privateGame", privategame);
	}
	
	public boolean getPrivateGame()
	{
		  return fPrefs.getBoolean("privateGame", false);
	}
	
	public void setMinimumKarmaCategory(int minimumKarma)
	{
		  fPrefs.putInt("minimumKarma", minimumKarma);
	}
	
	public int getMinimumKarmaCategory()
	{
		  return fPrefs.getInt("minimumKarma", 0);
	}

	public void setBotsCount(int botsCount)
	{
		  fPrefs.putInt("botsCount", botsCount);
	}
	
	public int getBotsCount()
	{
		  return fPrefs.getInt("botsCount", 0);
	}
	
	public void setLurkMode(int mode)
	{
		  fPrefs.putInt("lurkMode", mode);
	}
	
	public int getLurkMode()
	{
		  return fPrefs.getInt("lurkMode", 0);
	}
	
	public void setMinimumPlayers(int minimum)
	{
		  fPrefs.putInt("minimumPlayers", minimum);
	}
	
	public int getMinimumPlayers()
	{
		  // The player-count defaults are 2 for the minimum and 3 for the maximum when nothing has
		  // been stored.
		  return fPrefs.getInt("minimumPlayers", 2);
	}

	public void setMaximumPlayers(int minimum)
	{
		  fPrefs.putInt("maximumPlayers", minimum);
	}
	
	public int getMaximumPlayers()
	{
		  return fPrefs.getInt("maximumPlayers", 3);
	}
	
	public void setGameMode(int gamemode)
	{
		  fPrefs.putInt("gameMode", gamemode);
	}
	
	/**
	 * The caller chooses the fallback, unlike the other getters, which hard-code theirs.
	 */
	public int getGameMode(int deflt)
	{
		  return fPrefs.getInt("gameMode",deflt);
	}
	
	public long getLastNewsRead()
	{
		// Returns 0 when no news timestamp has ever been stored.
		return fPrefs.getLong("news",0);
	}
	
	public void setLastNewsRead(long date)
	{
		fPrefs.putLong("news", date);
	}
	
	public boolean getSingleClick()
	{
		return fPrefs.getBoolean("single_click",true);
	}
	
	public void setLastPrivateGamePassword(String p)
	{
		// A null password is ignored and the previous value is kept; when nothing was ever stored,
		// the getter returns a fixed default string.
		if (p!=null) fPrefs.put("last_private_game_password", p);
	}
	
	public String getLastPrivateGamePassword()
	{
		return fPrefs.get("last_private_game_password","letmein");
	}
	
	public void setLastTableName(String p)
	{
		// A null name is ignored; the getter returns null until a name has been stored.
		if (p!=null) fPrefs.put("last_table_name", p);
	}
	
	public String getLastTableName()
	{
		return fPrefs.get("last_table_name",null);
	}
}
