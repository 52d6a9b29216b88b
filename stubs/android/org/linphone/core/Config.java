// Stand-in for the org.linphone.core SDK API (not served by any registry): sectioned key/value settings, saved to the core's config file when one is given.
package org.linphone.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class Config {
    private final Properties values = new Properties();
    private final File file;

    Config(String path) {
        file = path == null ? null : new File(path);
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) { values.load(in); } catch (IOException ignored) {}
        }
    }

    private synchronized void put(String section, String key, String value) {
        values.setProperty(section + "/" + key, value);
        if (file == null) return;
        // Saved as a Properties file with section/key names rather than the SDK's ini layout with
        // section headers, and every change rewrites the whole file.
        try (OutputStream out = new FileOutputStream(file)) { values.store(out, null); } catch (IOException ignored) {}
    }

    public synchronized String getString(String section, String key, String def) { return values.getProperty(section + "/" + key, def); }
    public boolean getBool(String section, String key, boolean def) {
        String v = getString(section, key, null);
        return v == null ? def : v.equals("1") || v.equalsIgnoreCase("true");
    }
    public void setBool(String section, String key, boolean value) { put(section, key, value ? "1" : "0"); }
    public void setInt(String section, String key, int value) { put(section, key, Integer.toString(value)); }
}
