/*
 * Command-line batch conversion of HOCON map files. The first argument selects a MapConverter by
 * format name, and each later argument is a directory whose .conf files are converted. Every file
 * is written twice, first into target/classes and then into target/test-classes, with the output
 * extension taken from the converter's getFormat.
 */
package com.ralretia.tt;

import java.io.File;
import java.io.FilenameFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapConversion {

    private static final Logger log = LoggerFactory.getLogger( MapConversion.class );

    /**
     * Converts every .conf map in the given directories into the format named by the first argument.
     */
    public static void main( String[] args )
                throws Exception
    {

        // args[0] must be present; with no arguments this indexing throws
        // ArrayIndexOutOfBoundsException before any conversion runs.
        String method = args[0];
        MapConverter converter = converter( method );
        log.info( "Converting hocon maps to {}", method );
        for( int i=1; i<args.length; i++ ) {
            File path = new File( args[i] );
            File[] files = path.listFiles( new FilenameFilter() {
                public boolean accept( File dir, String name ) {
                    return name.endsWith( ".conf" );
                }} 
                    );
            for( File input : files ) {
                // Only the file name is kept, so the source directory is not mirrored. With format
                // json, maps/europe.conf becomes target/classes/europe.json.
                File output = new File( "target/classes", input.getName().replace( ".conf",
                            "."+converter.getFormat() ) );
                log.info( "Converting {} -> {}", input, output );
                converter.convert( input, output );
            }
            // The same file list is converted a second time so that test code finds identical
            // outputs.
            for( File input : files ) {
                File output = new File( "target/test-classes", input.getName().replace( ".conf",
                            "."+converter.getFormat() ) );
                log.info( "Converting {} -> {}", input, output );
                converter.convert( input, output );
            }
        }
    }

    /**
     * Compares case-insensitively against the three getFormat values, so "JSON" or "Map" also
     * match. Any other name throws IllegalArgumentException.
     */
    private static MapConverter converter( String format )
    {
        if( format.equalsIgnoreCase( "json" ) )return new HoconToJson();
        if( format.equalsIgnoreCase( "map" ) )return new HoconToMap();
        if( format.equalsIgnoreCase( "pb.txt" ) )return new HoconToPBTXT();
        throw new IllegalArgumentException( "Unknown map format: "+format+" valid choices: json, map" );
    }
}
