/*
 * Serialises a TTPBMap message as line-based text in four bracketed sections: global, city, route
 * and ticket. Global settings become key=value lines, while each city, route and ticket becomes
 * one comma-separated line. A single-use instance wraps the Appendable, and the static convert is
 * the only way in. The private convertX methods build every line from a handful of append helpers.
 * Nothing is flushed or closed here; the caller owns the Appendable.
 */
package com.ralretia.tt;

import com.ralretia.game.pb.TTPBMapNamespace.TTPBMap;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapCity;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapDeck;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapGlobal;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapGlobal.Board;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapGlobal.Bonus;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapRoute;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapRoute.Options;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMapTicket;

import java.io.IOException;
import java.util.Iterator;

public class TTPBMapToMapConverter {
    
    /**
     * Destination for all output; each helper appends to it directly, with no buffering.
     */
    private final Appendable out;

    private TTPBMapToMapConverter( Appendable out )
    {
        this.out = out;
    }

    /**
     * Creates a fresh instance per call, so concurrent calls with different Appendables share no
     * state.
     */
    public static void convert( TTPBMap pbMap, Appendable out )
                throws IOException
    {
        TTPBMapToMapConverter converter = new TTPBMapToMapConverter( out );
        converter.convertMap( pbMap );
    }

    /**
     * All four section headers are written even when the section is empty. The [global] header
     * appears even if the message has no global block.
     */
    private void convertMap( TTPBMap pbMap )
                throws IOException
    {
        out.append("[global]\n" );
        if( pbMap.hasGlobal() ) {
            convertGlobal( pbMap.getGlobal() );
        }
        out.append("[city]\n" );
        for( TTPBMapCity pbCity : pbMap.getCityList() ) {
            convertCity( pbCity );
        }
        out.append("[route]\n" );
        for( TTPBMapRoute pbRoute : pbMap.getRouteList() ) {
            convertRoute( pbRoute );
        }
        out.append("[ticket]\n" );
        for( TTPBMapTicket pbTicket : pbMap.getTicketList() ) {
            convertTicket( pbTicket );
        }
    }

    private void appendComma()
                throws IOException
    {
        out.append( ',' );
    }
    
    private void appendColon()
                throws IOException
    {
        out.append( ':' );
    }
    
    private void appendNewLine()
                throws IOException
    {
        out.append( '\n' );
    }

    /**
     * Values are written verbatim, without quoting or escaping.
     */
    private void appendString( String value )
                throws IOException
    {
        out.append( value );
    }

    /**
     * Integer.toString gives plain decimal digits, with a leading minus for negative values.
     */
    private void appendInteger( int value )
                throws IOException
    {
        out.append( Integer.toString( value ) );
    }
    
    private void appendBoolean( boolean value )
                throws IOException
    {
        out.append( value ? "true" : "false" );
    }

    /**
     * Each key is written only when its field is set or its list is non-empty. The lines come out
     * in the fixed order of the checks below, not in the message's field order.
     */
    private void convertGlobal( TTPBMapGlobal pbGlobal )
                throws IOException
    {
        if( pbGlobal.hasVersion() ) {
            appendString( "version=" );
            appendInteger( pbGlobal.getVersion() );
            appendNewLine();
        }
        if( pbGlobal.getLanguageCount() > 0 ) {
            appendString( "language=" );
            // Joins the list with commas and no trailing separator, e.g. languages en and fr give
            // "language=en,fr".
            for( Iterator<String> iter = pbGlobal.getLanguageList().iterator(); iter.hasNext(); ) {
                appendString( iter.next() );
                if( iter.hasNext() )appendComma();
            }
            appendNewLine();
        }
        if( pbGlobal.hasGuid() ) {
            appendString( "guid=" );
            appendString( pbGlobal.getGuid() );
            appendNewLine();
        }
        if( pbGlobal.hasLargeboard() ) {
            appendString( "largeboard=" );
            convertBoard( pbGlobal.getLargeboard() );
            appendNewLine();
        }
        if( pbGlobal.hasMedboard() ) {
            appendString( "medboard=" );
            convertBoard( pbGlobal.getMedboard() );
            appendNewLine();
        }
        if( pbGlobal.hasSmallboard() ) {
            appendString( "smallboard=" );
            convertBoard( pbGlobal.getSmallboard() );
            appendNewLine();
        }
        if( pbGlobal.hasStations() ) {
            appendString( "stations=" );
            appendInteger( pbGlobal.getStations() );
            appendNewLine();
        }
        if( pbGlobal.hasTrains() ) {
            appendString( "trains=" );
            appendInteger( pbGlobal.getTrains() );
            appendNewLine();
        }
        if( pbGlobal.hasVictory() ) {
            appendString( "victory=" );
            appendInteger( pbGlobal.getVictory() );
            appendNewLine();
        }
        if( pbGlobal.hasFerry() ) {
            appendString( "ferry=" );
            appendBoolean( pbGlobal.getFerry() );
            appendNewLine();
        }
        if( pbGlobal.hasTunnel() ) {
            appendString( "tunnel=" );
            appendBoolean( pbGlobal.getTunnel() );
            appendNewLine();
        }
        // Only the presence of this field is checked, and its value is never read. When it is set,
        // the line is always "tickets=long".
        if( pbGlobal.hasLongTickets() ) {
            appendString( "tickets=" );
            appendString( "long" );
            appendNewLine();
        }
        // The short start count is written only after the long one, e.g. "ticketstart=3,2". A
        // short value without a long one produces no line.
        if( pbGlobal.hasTicketstartLong() ) {
            appendString( "ticketstart=" );
            appendInteger( pbGlobal.getTicketstartLong() );
            if( pbGlobal.hasTicketstartShort() ) {
                appendComma();
                appendInteger( pbGlobal.getTicketstartShort() );
            }
            appendNewLine();
        }
        if( pbGlobal.hasTicketminstart() ) {
            appendString( "ticketminstart=" );
            appendInteger( pbGlobal.getTicketminstart() );
            appendNewLine();
        }
        if( pbGlobal.hasTicketmin() ) {
            appendString( "ticketmin=" );
            appendInteger( pbGlobal.getTicketmin() );
            appendNewLine();
        }
        if( pbGlobal.hasRecyclestarttickets() ) {
            appendString( "recyclestarttickets=" );
            appendBoolean( pbGlobal.getRecyclestarttickets() );
            appendNewLine();
        }
        if( pbGlobal.hasRecycletickets() ) {
            appendString( "recycletickets=" );
            appendBoolean( pbGlobal.getRecycletickets() );
            appendNewLine();
        }
        if( pbGlobal.hasCountry() ) {
            appendString( "country=" );
            appendBoolean( pbGlobal.getCountry() );
            appendNewLine();
        }
        if( pbGlobal.hasTicketstring() ) {
            appendString( "ticketstring=" );
            // Enum constants appear by their lowercased name.
            appendString( pbGlobal.getTicketstring().name().toLowerCase() );
            appendNewLine();
        }
        if( pbGlobal.hasDoubleroutes() ) {
            appendString( "doubleroutes=" );
            appendInteger( pbGlobal.getDoubleroutes() );
            appendNewLine();
        }
        if( pbGlobal.hasMaxplayers() ) {
            appendString( "maxplayers=" );
            appendInteger( pbGlobal.getMaxplayers() );
            appendNewLine();
        }
        if( pbGlobal.hasLococard() ) {
            appendString( "lococard=" );
            appendBoolean( pbGlobal.getLococard() );
            appendNewLine();
        }
        if( pbGlobal.hasTunnelcard() ) {
            appendString( "tunnelcard=" );
            appendBoolean( pbGlobal.getTunnelcard() );
            appendNewLine();
        }
        if( pbGlobal.hasLocodiscard() ) {
            appendString( "locodiscard=" );
            appendInteger( pbGlobal.getLocodiscard() );
            appendNewLine();
        }
        // convertDeck writes its own "deck=" key and newline, which is why no prefix or line break
        // is appended here.
        if( pbGlobal.hasDeck() ) {
            convertDeck( pbGlobal.getDeck() );
        }
        if( pbGlobal.hasTunneldiscard() ) {
            appendString( "tunneldiscard=" );
            appendInteger( pbGlobal.getTunneldiscard() );
            appendNewLine();
        }
        if( pbGlobal.getBonusCount() > 0 ) {
            appendString( "bonus=" );
            // Each bonus becomes name:score, and bonuses are joined by commas, e.g.
            // "bonus=longest:10,globe:15".
            for( Iterator<Bonus> iter = pbGlobal.getBonusList().iterator(); iter.hasNext(); ) {
                Bonus bonus = iter.next();
                appendString( bonus.getName() );
                appendColon();
                appendInteger( bonus.getScore() );
                if( iter.hasNext() )appendComma();
            }
            appendNewLine();
        }
        if( pbGlobal.hasTicket() ) {
            appendString( "ticket=" );
            appendInteger( pbGlobal.getTicket() );
            appendNewLine();
        }
        if( pbGlobal.hasTrainCardImageNameSuffix() ) {
            appendString( "trainCardImageNameSuffix=" );
            appendString( pbGlobal.getTrainCardImageNameSuffix() );
            appendNewLine();
        }
        if( pbGlobal.hasBackTrainCarCardName() ) {
            appendString( "backTrainCarCardName=" );
            appendString( pbGlobal.getBackTrainCarCardName() );
            appendNewLine();
        }
        if( pbGlobal.hasBackTicketCardName() ) {
            appendString( "backTicketCardName=" );
            appendString( pbGlobal.getBackTicketCardName() );
            appendNewLine();
        }
    }

    /**
     * Always writes all four values in the order x,y,width,height, e.g. "0,0,800,600", with no
     * surrounding key or newline.
     */
    private void convertBoard( Board pbBoard )
                    throws IOException
    {
        appendInteger( pbBoard.getX() );
        appendComma();
        appendInteger( pbBoard.getY() );
        appendComma();
        appendInteger( pbBoard.getWidth() );
        appendComma();
        appendInteger( pbBoard.getHeight() );
    }

    /**
     * Writes the base count followed by color,quantity pairs, e.g. base 12 with red 8 and blue 8
     * gives "deck=12,red,8,blue,8". With no quantities only "deck=12" is written.
     */
    private void convertDeck( TTPBMapDeck pbDeck  )
            throws IOException
    {
        appendString( "deck=" );
        appendInteger( pbDeck.getBase() );
        for( TTPBMapDeck.Quantity pbQuantity : pbDeck.getQuantityList() ) {
            appendComma();
            appendString( pbQuantity.getColor() );
            appendComma();
            appendInteger( pbQuantity.getQuantity() );
        }
        appendNewLine();
    }

    /**
     * Columns are positional by presence: each coordinate is appended only when set. A city with
     * just x=10 and y=20 gives "A,10,20", and a city with no coordinates is the name alone.
     */
    private void convertCity( TTPBMapCity pbCity )
                throws IOException
    {
        appendString( pbCity.getName() );
        if( pbCity.hasX() ) {
            appendComma();
            appendInteger( pbCity.getX() );
        }
        if( pbCity.hasY() ) {
            appendComma();
            appendInteger( pbCity.getY() );
        }
        if( pbCity.hasLx() ) {
            appendComma();
            appendInteger( pbCity.getLx() );
        }
        if( pbCity.hasLy() ) {
            appendComma();
            appendInteger( pbCity.getLy() );
        }
        if( pbCity.hasMx() ) {
            appendComma();
            appendInteger( pbCity.getMx() );
        }
        if( pbCity.hasMy() ) {
            appendComma();
            appendInteger( pbCity.getMy() );
        }
        appendNewLine();
    }

    /**
     * Line layout: city1,city2,train count,color, then an optional option field, then three
     * numbers per position. For example "A,B,3,red,f1,100,200,45".
     */
    private void convertRoute( TTPBMapRoute pbRoute )
                throws IOException
    {
        appendString( pbRoute.getCity1() );
        appendComma();
        appendString( pbRoute.getCity2() );
        appendComma();
        appendInteger( pbRoute.getNbrTrain() );
        appendComma();
        appendString( pbRoute.getColor() );
        // At most one option is written. Tunnel takes precedence over ferry, and ferry over
        // mountain. If options is set but none of these three apply, only the separating comma is
        // written, leaving an empty field.
        if( pbRoute.hasOptions() ) {
            appendComma();
            Options pbOptions = pbRoute.getOptions();
            if( pbOptions.hasTunnel() ) {
                appendString( "t" );
            }
            else if( pbOptions.hasFerry() ) {
                appendString( "f" );
                // The ferry number follows the letter directly, e.g. 2 gives "f2".
                appendInteger( pbOptions.getFerry() );
            }
            else if( pbOptions.getMountainCount() > 0 ) {
                appendString( "m" );
                // Each mountain index is prefixed by a colon, e.g. indices 2 and 5 give "m:2:5".
                for( Integer index : pbOptions.getMountainList() ) {
                    appendColon();
                    appendInteger(  index );
                }
            }
        }
        // Each position adds centerx, centery and orientation as three more columns, so column
        // count grows by three per position.
        for( TTPBMapRoute.Position pbPosition : pbRoute.getPositionList() ) {
            appendComma();
            appendInteger( pbPosition.getCenterx() );
            appendComma();
            appendInteger( pbPosition.getCentery() );
            appendComma();
            appendInteger( pbPosition.getOrientation() );
        }

        appendNewLine();
    }

    /**
     * Line layout: city1,city2,score, then the lowercased type when set, then a country,score pair
     * for each country entry, e.g. "A,B,8,long,X,4".
     */
    private void convertTicket( TTPBMapTicket pbTicket )
                throws IOException
    {
        appendString( pbTicket.getCity1() );
        appendComma();
        appendString( pbTicket.getCity2() );
        appendComma();
        appendInteger( pbTicket.getScore() );
        if( pbTicket.hasType() ) {
            appendComma();
            appendString( pbTicket.getType().name().toLowerCase() );
        }
        for( TTPBMapTicket.Country pbCountry : pbTicket.getCountryList() ) {
            appendComma();
            appendString( pbCountry.getCountry() );
            appendComma();
            appendInteger( pbCountry.getScore() );
        }
        appendNewLine();
    }
}
