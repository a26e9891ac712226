/*
 * Contract each converter meets: an output extension and a file-to-file conversion.
 */
package com.ralretia.tt;

import java.io.File;

public interface MapConverter {

    public String getFormat();

    public void convert( File input, File output ) 
            throws Exception; 

}
