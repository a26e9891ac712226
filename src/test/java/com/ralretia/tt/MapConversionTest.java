/*
 * Converts the shipped us.conf HOCON map into JSON, protobuf text and the line-based map format
 * inside a temporary directory. It then checks that the JSON and text forms parse to equal TTPBMap
 * messages with the expected counts, and that the map file holds the same entries. A second test
 * feeds broken input and expects either the HOCON parser's or the protobuf mapping's exception.
 */
package com.ralretia.tt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.TextFormat;
import com.ralretia.game.pb.TTPBMapNamespace.TTPBMap;
import com.ralretia.util.pbjson.PB2JSON;
import com.ralretia.util.pbjson.PBJSONException;
import com.typesafe.config.ConfigException;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapConversionTest {

	@TempDir
	File fDir;

	@Test
	void convertsTheShippedMapInEachFormat() throws Exception {
		File conf = new File("src/main/maps/us.conf");
		File json = new File(fDir, "us.json"), pbtxt = new File(fDir, "us.pb.txt"), map = new File(fDir, "us.map");
		new HoconToJson().convert(conf, json);
		new HoconToPBTXT().convert(conf, pbtxt);
		new HoconToMap().convert(conf, map);

		TTPBMap fromJson = (TTPBMap) PB2JSON.jsonToProtobuf(TTPBMap.class, new FileReader(json));
		TTPBMap.Builder fromText = TTPBMap.newBuilder();
		TextFormat.merge(new FileReader(pbtxt), fromText);
		assertEquals(fromJson, fromText.build());
		assertEquals(28, fromJson.getCityCount());
		assertEquals(70, fromJson.getRouteCount());
		assertEquals(30, fromJson.getTicketCount());
		assertEquals("Seattle", fromJson.getRoute(0).getCity1());
		assertEquals(fromJson.getRoute(0).getNbrTrain(), fromJson.getRoute(0).getPositionCount());

		List<String> lines = Files.readAllLines(map.toPath());
		// Sections run [city], [route], [ticket] with one entry per line, so an index difference
		// less one counts the entries: 28 cities put [route] 29 lines below [city].
		int city = lines.indexOf("[city]"), route = lines.indexOf("[route]"), ticket = lines.indexOf("[ticket]");
		assertEquals(28, route - city - 1);
		assertEquals(70, ticket - route - 1);
		// Tickets run to the last line, so a trailing blank line would break this count.
		assertEquals(30, lines.size() - ticket - 1);
		assertTrue(lines.contains("stations=3"));
		assertTrue(lines.get(route + 1).startsWith("Seattle,Portland,1,gray,"));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("Denver,SantaFe,2,gray,t,")));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("Houston,NewOrleans,2,gray,f1,")));
	}

	@Test
	void malformedMapsAreRefused() throws Exception {
		File broken = new File(fDir, "broken.conf");
		Files.writeString(broken.toPath(), "city = [ { name = A, x = 1 ");
		assertThrows(ConfigException.Parse.class, () -> new HoconToJson().convert(broken, new File(fDir, "broken.json")));

		File unknown = new File(fDir, "unknown.conf");
		// The key altitude parses as HOCON but matches no map field, so only the protobuf mapping
		// refuses it.
		Files.writeString(unknown.toPath(), "city = [ { name = A, altitude = 1 } ]");
		assertThrows(PBJSONException.class, () -> new HoconToMap().convert(unknown, new File(fDir, "unknown.map")));
	}
}
