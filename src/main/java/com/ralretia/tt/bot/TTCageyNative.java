/*
 * Loads the native "tt_bot" library and wraps one native bot instance, whose handle is kept in
 * peer. Every exchange follows one pattern: doMethod serializes the request into requestData, runs
 * a Runnable that calls a parameterless native method, then decodes responseData into the caller's
 * builder, so the native side exchanges data only through those two fields. Construction registers
 * the Runnables and then sends an InitializeRequest holding the map read from a JSON resource, a
 * config naming the map, ticket-pair data for the "us" map only, and API version3. destroy
 * releases the native instance at most once, and finalize calls it as a fallback.
 */
package com.ralretia.tt.bot;

import com.ralretia.game.pb.TTPBMapNamespace;
import com.ralretia.util.pbjson.PB2JSON;
import com.ralretia.util.pbjson.PBJSONException;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pb.CageyService;
import pb.TicketToRide;

public class TTCageyNative
{
	private static Logger log = LoggerFactory.getLogger(TTCageyNative.class);

    /**
     * Load the necessary native library
     */
    static
    {
        try
        {
            // The name is turned into a platform library file name and searched for on
            // java.library.path.
            System.loadLibrary("tt_bot");
        }
        catch (UnsatisfiedLinkError ex)
        {
            String libPath = System.getProperty("java.library.path");
            log.error("Could not load JNI bot dynamic library in " + libPath, ex);
            // Rethrowing the Error makes class initialization fail, so later uses of the class
            // also fail instead of calling missing native methods.
            throw ex;
        }

        try
        {
            initIDs();
        }
        catch (Exception ex)
        {
            // An initIDs failure is only logged, and loading of the class continues.
            log.error("Could not init JNI bot dynamic library", ex);
        }
    }
    
    private static native void initIDs();

    private native void create();
    private native void delete();
    
    private native void playStartOfTurn();
    private native void choseTickets();
    private native void chooseSecondCard();
    
    public native void cancelQuery();
    
    public native String version();
    
    /**
     * Pointer to the native peer of the native bot
     */
    private long peer;
    
    /**
     * Constructor
     */
    TTCageyNative(String mapName)
    {
    	assert mapName != null;
    	// Must come before createNative, because create runs through runCreate, which would still
    	// be null.
    	registerRunners();
    	createNative(mapName);
    }

    /**
     * Finalize the native object
     */
    @Override
    protected void finalize()
    {
    	// destroy's zero check means an earlier explicit destroy makes this call do nothing.
    	destroy();
    }
    
    public synchronized void destroy()
    {
    	// Java code only ever resets peer to 0, so this guard makes repeated destroy calls
    	// harmless.
    	if (peer != 0)
    	{    		
    		delete();
    		peer = 0;
    	}
    }

	/**
	 * Create the native support
	 */
	private void createNative(String mapName)
	{
		CageyService.InitializeRequest.Builder builder = CageyService.InitializeRequest.newBuilder();

		// We add the map into the request
		builder.setMap(loadMap(mapName));
		
		// We fill in the config
		builder.setConfig(buildConfig(mapName));
		
		// We add the ticket evaluation
		if (mapName.equals("us"))
		{
			// The comparison is exact and case-sensitive; other maps are initialized without
			// ticket-pair data.
			loadTicketEvaluation(builder);			
		}
		
		// We are now in the version 3
		builder.setVersion(CageyService.InitializeRequest.APIVersion.version3);
		
		// We create the native peer
		CageyService.InitializeResponse response = create(builder.build());		
		CageyService.InitializeResponse.APIVersion version = response.getVersion();
		// The version the native side returns is checked only when assertions are enabled.
		assert version == CageyService.InitializeResponse.APIVersion.version3;
	}

	private void loadTicketEvaluation(CageyService.InitializeRequest.Builder builder)
	{
		// The resource is looked up from the classpath root.
		InputStream input = getClass().getResourceAsStream("/ticketEvaluation.pb.txt");
		Reader reader = null;
		try
		{
			reader = new InputStreamReader(input, "UTF8");
		}
		catch (UnsupportedEncodingException e1)
		{
			log.error("Exception caught", e1);
			assert false;
		}
        TicketToRide.TicketPrecomputedInfo.Builder ticketPrecomputedInfoBuilder = TicketToRide.TicketPrecomputedInfo.newBuilder();
        try
        {
            TextFormat.merge(reader, ticketPrecomputedInfoBuilder);
        }
        catch (IOException e)
        {
			log.error("Exception caught", e);
			assert false;
		}
        
        // We need to transform the ticket evaluation into a sorted ticket list
        CageyService.SortedTicketCouple.Builder sortedTicketCoupleBuilder = CageyService.SortedTicketCouple.newBuilder();
        // Each evaluation contributes its first two ticket IDs, in file order; an evaluation with
        // fewer than two IDs makes the indexed getter throw.
        for(TicketToRide.TicketPrecomputedInfo.TicketSetEvaluation pbTicketSetEvaluation : ticketPrecomputedInfoBuilder.build().getEvaluationList())
        {
        	int ticket1Id = pbTicketSetEvaluation.getTicketId(0);
        	int ticket2Id = pbTicketSetEvaluation.getTicketId(1);
        	sortedTicketCoupleBuilder.addTwoTicket(CageyService.SortedTicketCouple.TwoTickets.newBuilder()
        			.setTicket1(ticket1Id)
        			.setTicket2(ticket2Id));
        }
            
        // We add the ticket evaluation
		builder.setSortedTicketCouple(sortedTicketCoupleBuilder);
		
	}

	private CageyService.CageyConfig buildConfig(String mapName)
	{
		CageyService.CageyConfig.Builder builder = CageyService.CageyConfig.newBuilder();

		// The map name is uppercased to match the enum constant, for example "us" becomes US; a
		// name with no matching constant makes valueOf throw IllegalArgumentException.
		CageyService.CageyConfig.MapName mapEnum = CageyService.CageyConfig.MapName.valueOf(mapName.toUpperCase());
		builder.setMapName(mapEnum);
		
		return builder.build();
	}
	
	private TTPBMapNamespace.TTPBMap loadMap(String mapName)
	{
		// Stays null if JSON parsing fails, because the exception is only logged.
		TTPBMapNamespace.TTPBMap result = null;
		
		InputStream input = getClass().getResourceAsStream("/" + mapName + ".json");
		try
		{
			// The reader uses the platform default charset, unlike the explicit UTF8 reader used
			// for the ticket file.
			result = (TTPBMapNamespace.TTPBMap) PB2JSON.jsonToProtobuf(TTPBMapNamespace.TTPBMap.class, new InputStreamReader(input));
		}
		catch (PBJSONException e)
		{
			log.error("Exception caught", e);
		}
		
		return result;
	}
	
	/**
	 * Runnables wrapping the native calls
	 */
	private Runnable runCreate, runPlayStartOfTurn, runChoseTickets, runChooseSecondCard;

    /**
     * Byte array to temporarily store Protobuf of a Java call to a native method
     */
    private byte[] requestData;
    private byte[] responseData;

	/**
	 * Each Runnable lets doMethod drive a different native call through the same request and
	 * response handling.
	 */
	private void registerRunners()
	{
		runCreate = new Runnable()
		{
			public void run()			
			{
				create();
			}
		};
		
		runPlayStartOfTurn = new Runnable()
		{
			public void run()			
			{
				playStartOfTurn();
			}
		};
		
		runChoseTickets = new Runnable()
		{
			public void run()			
			{
				choseTickets();
			}
		};
		
		runChooseSecondCard = new Runnable()
		{
			public void run()			
			{
				chooseSecondCard();
			}
		};
		
	}
	
	public void doMethod(Message request, GeneratedMessage.Builder<?> builder, Runnable method)
	{
	 	requestData = request.toByteArray();
    	// Cleared first so that a response left over from an earlier call is never decoded as this
    	// one.
    	responseData = null;

		try
    	{
    		// Any Throwable from the native call, including errors, is logged and swallowed, and
    		// decoding still goes ahead.
    		method.run();
    	}
    	catch(Throwable t)
    	{
    		log.error("jni c++ exception", t);
    	}

        // Clear the request buffer
        requestData = null;

        // We decode and send back the buffer
		try
		{
			// Whatever the native side left in responseData is merged into the builder the caller
			// passed in.
			builder.mergeFrom(responseData);
		}
		catch (InvalidProtocolBufferException e1)
		{
			// A decoding error is only logged, so the caller builds a response from whatever the
			// builder holds.
			log.info(e1.getMessage());
		}
    	responseData = null;
	}
	
    private CageyService.InitializeResponse create(CageyService.InitializeRequest request)
    {
    	CageyService.InitializeResponse.Builder builder = CageyService.InitializeResponse.newBuilder();
    	// create, playStartOfTurn, choseTickets and chooseSecondCard all wrap doMethod the same
    	// way, differing only in message types and Runnable.
    	doMethod(request, builder, runCreate);
    	return builder.build();
    }
    
    public CageyService.StartTurnResponse playStartOfTurn(CageyService.StartTurnRequest request)
    {
     	CageyService.StartTurnResponse.Builder builder = CageyService.StartTurnResponse.newBuilder();
    	doMethod(request, builder, runPlayStartOfTurn);
    	return builder.build();
    }
    
    public CageyService.ChooseTicketsResponse choseTickets(CageyService.ChooseTicketsRequest request)
    {
     	CageyService.ChooseTicketsResponse.Builder builder = CageyService.ChooseTicketsResponse.newBuilder();
    	doMethod(request, builder, runChoseTickets);
    	return builder.build();
    }    

    public CageyService.PickSecondCardResponse chooseSecondCard(CageyService.PickSecondCardRequest request)
    {
     	CageyService.PickSecondCardResponse.Builder builder = CageyService.PickSecondCardResponse.newBuilder();
    	doMethod(request, builder, runChooseSecondCard);
    	return builder.build();
    }    
}
