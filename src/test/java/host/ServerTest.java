/*
 * Starts a server on a free HTTP port and checks, signed in through Basic authentication, that the
 * discovery inputs page offers a checked hosts option, a hosts field and four from/to IP range
 * pairs.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.jupiter.api.Test;

class ServerTest {

    @Test
    void startsAndServesTheDiscoveryInputsPage() throws Exception {
        // Port 0 lets the server pick a free port, read back through httpPort.
        System.setProperty("http.port", "0");
        Server server = new Server();
        server.start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.httpPort() + "/jsp/DiscoveryInputs.jsp").openConnection();
            c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("admin:admin".getBytes()));
            assertEquals(200, c.getResponseCode());
            String page = new String(c.getInputStream().readAllBytes());
            assertTrue(page.contains("name=\"targetOptions\" id=\"hosts\" type=\"radio\" value=\"1\" checked"), page);
            assertTrue(page.contains("name=\"targetOptions\" id=\"iprange\" type=\"radio\" value=\"2\""));
            assertTrue(page.contains("<input name=\"hosts\" type=\"text\""));
            // Range fields run from iprangef1 to iprangef4 and from ipranget1 to ipranget4.
            for (int i = 1; i <= 4; i++) {
                assertTrue(page.contains("<input name=\"iprangef" + i + "\""));
                assertTrue(page.contains("<input name=\"ipranget" + i + "\""));
            }
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
