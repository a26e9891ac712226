/*
 * Parses a HOCON map file, renders it as JSON and loads that JSON into a TTPBMap message through
 * jsonToProtobuf. It then writes the message back out as JSON with protobufToJson. The output file
 * is generated from the message, not copied from the input text.
 */
package com.ralretia.tt;

import com.ralretia.game.pb.TTPBMapNamespace.TTPBMap;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigParseOptions;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigSyntax;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import static com.ralretia.util.pbjson.PB2JSON.jsonToProtobuf;
import static com.ralretia.util.pbjson.PB2JSON.protobufToJson;

public class HoconToJson implements MapConverter {

    
    public void convert( File input, File output )
                throws Exception {
        Config map = ConfigFactory.parseFile( input,
                    ConfigParseOptions.defaults()
                                .setSyntax( ConfigSyntax.CONF )
                                );

        // Concise rendering gives plain JSON text without comments or extra whitespace, which is
        // the form handed to jsonToProtobuf.
        String json = map.root().render( ConfigRenderOptions.concise() );
        TTPBMap pbMap = (TTPBMap) jsonToProtobuf( TTPBMap.class, new StringReader( json ) );
        // The writer is flushed and closed below only after protobufToJson returns.
        FileWriter writer = new FileWriter( output );
        protobufToJson( pbMap, writer );
        writer.flush();
        writer.close();
    }


    public String getFormat()
    {
        return "json";
    }

}
