package standins;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in support: reads stubs/stand-ins.properties, or the file named by the system property
 * standins.settings, which holds what the Firebase and Facebook services would hold.
 */
public final class Settings {

    private Settings() {
    }

    public static Properties read() throws IOException {
        String path = System.getProperty("standins.settings", "stubs/stand-ins.properties");
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        }
        return properties;
    }
}
