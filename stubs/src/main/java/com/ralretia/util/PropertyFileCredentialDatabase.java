/*
 * Stand-in for the framework's PropertyFileCredentialDatabase: administrator credentials in a Java properties
 * file, one "id = secret" line each, the secret written as its credential type stores it (see Credential).
 */
package com.ralretia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyFileCredentialDatabase implements CredentialDatabase {

	private final Properties fSecrets = new Properties();
	private final String fType;

	public PropertyFileCredentialDatabase(String fileName, String type) throws IOException {
		fType = type;
		try (InputStream in = new FileInputStream(fileName)) {
			fSecrets.load(in);
		}
	}

	@Override
	public Credential getCredential(String id) {
		String stored = fSecrets.getProperty(id);
		if (stored == null)
			return null;
		Credential credential = Credential.createInstance(fType);
		credential.setID(id);
		credential.setStoredSecret(stored.trim());
		return credential;
	}
}
