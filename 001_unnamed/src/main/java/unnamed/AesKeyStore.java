/*
 * Persists a public key string and the time it was saved in one SecureStorage area. saveKey writes
 * both values together, so getLastGeneratedTime reflects the most recently saved key.
 */
package unnamed;

public class AesKeyStore {

    private SecureStorage prefs;

    public static String getStoredKey() {
        return SecureStorage.getStoreName("aes_key_store");
    }

    public AesKeyStore() {
        prefs = SecureStorage.forName("aes_key_store");
    }


    /**
     * Returns 0 when no key has ever been saved.
     */
    public long getLastGeneratedTime() {
        return prefs.getLong("last_generated_ts", 0L);
    }


    // Stores the generated public key
    public void saveKey(String public_key) {

        prefs.putString("aes_public_key", public_key);

        prefs.putLong("last_generated_ts", System.currentTimeMillis() / 1000L);

    }

    // Returns the public key if it is present
    public String getPublicKey() {
        return prefs.getString("aes_public_key", null);
    }
}
