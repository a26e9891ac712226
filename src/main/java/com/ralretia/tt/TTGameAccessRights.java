package com.ralretia.tt;

import com.ralretia.game.pb.PBGame;

import java.io.DataInput;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The variants a local user was allowed, as the desktop application kept them before its rights became
 * PBGame.AccessRights: read from the old preferences, then turned into access rights.
 */
public class TTGameAccessRights {

	/**
	 * This caps the count read from the stream, so a damaged file can't make read loop over a huge
	 * count.
	 */
	private static final int	MAX_VARIANTS = 64;

	/**
	 * A LinkedHashSet keeps out duplicates, and the rights keep the order the variants were
	 * allowed in.
	 */
	private		final Set<String>	fVariants = new LinkedHashSet<String>();

	public TTGameAccessRights() {
	}

	public void allow(String variant) {
		String allowed = TTAccessRights.mapToVariant(variant);
		if (allowed != null)
			fVariants.add(allowed);
	}

	public boolean isUSAllowed() {
		return fVariants.contains("us");
	}

	/** Reads the allowed variants: their number (an int), then each name (UTF); this object, filled. */
	public TTGameAccessRights read(DataInput in) throws IOException {
		int count = in.readInt();
		if (count < 0 || count > MAX_VARIANTS)
			throw new IOException("bad number of variants: " + count);
		// The old variants are cleared only once the count checks out, so a bad count leaves them
		// in place.
		fVariants.clear();
		for (int i = 0; i < count; i++)
			allow(in.readUTF());
		return this;
	}

	public PBGame.AccessRights toPB() {
		return TTAccessRights.build(fVariants);
	}

	/** The rights to every map. */
	public static PBGame.AccessRights getAllGameAccessRights() {
		return TTAccessRights.getAllGameAccessRights();
	}
}
