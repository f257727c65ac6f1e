/*
 * Runs the persistence start in a separate JVM pointed at a database port where nothing listens,
 * and checks that the process exits with status 1 before the start returns. The test half launches
 * this same class with the current Java and classpath; the main half binds the data source and
 * starts the persistence service, printing a marker only if the start comes back.
 */
package com.adventnet.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.persistence.service.PersistenceService;
import host.Database;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import javax.naming.InitialContext;
import org.junit.jupiter.api.Test;

/** A database that cannot be reached ends the start with status 1 (in a child JVM). */
class StartHaltTest {

    /**
     * Entry point of the child process; the marker line shows whether start returned control.
     */
    public static void main(String[] args) throws Exception {
        Database.bind(new InitialContext());
        PersistenceService.start(ManagementFactory.getPlatformMBeanServer(), Database.DS_TYPE, null);
        System.out.println("start returned");
    }

    @Test
    void unreachableDatabaseHaltsTheStart() throws Exception {
        // Port 1 on localhost is given as the database address; stderr is merged into stdout so
        // one stream holds all the output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Ddb.url=jdbc:mariadb://localhost:1/netvax_test", StartHaltTest.class.getName())
                .redirectErrorStream(true).start();
        // All output is read before waiting, so the child never blocks on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Exit status 1 is required, and the child's output is shown if it differs.
        assertEquals(1, p.waitFor(), out);
        assertFalse(out.contains("start returned"), out);
    }
}
