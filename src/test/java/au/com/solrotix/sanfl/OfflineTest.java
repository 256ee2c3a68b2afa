/*
 * Checks what happens when the server can't be reached: the fixture refresh is served from the
 * copy HTTPClient saved under the files folder, Config and Properties keep the values they already
 * held, and NetworkEngine reports both an error status and a refused connection through onError.
 * Where a test needs data first, it lets the app load it before stopping the server, so only the
 * later requests fail.
 */
package au.com.solrotix.sanfl;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.sogeti.droidnetworking.NetworkEngine;
import com.sogeti.droidnetworking.NetworkOperation;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Properties;

public class OfflineTest extends AppTestCase {
    @Test
    public void aFailedRequestIsServedFromTheSavedCopy() throws Exception {
        started();
        // HTTPClient keeps each response under the app's files folder, by its path under the API.
        waitFor("the saved fixture", () -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "2026/match.json").exists());
        server.stop();

        final AtomicReference<Object> done = new AtomicReference<Object>();
        Fixture.getInstance().refresh(new CompletionHandler() {
            public void onComplete(Object result) {
                // The handler records the Fixture singleton rather than its result, so done is set
                // even if the result is null.
                done.set(Fixture.getInstance());
            }
        });
        waitFor("the fixture", () -> done.get() != null);
        assertEquals(4, Fixture.getInstance().getRounds().size());
        // The saved copy is closed once read.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "2026/match.json").getCanonicalFile();
        // Lists this process's open file descriptors through /proc/self/fd, a Linux path; no
        // descriptor may still point at the saved file.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    assertNotEquals(saved.toPath(), Files.readSymbolicLink(descriptor));
                } catch (IOException closedMeanwhile) {
                }
            }
        }
    }

    @Test
    public void configAndPropertiesThatFailToLoadKeepWhatTheyHad() throws Exception {
        started();
        server.stop();
        // With the saved copies deleted, neither refresh can fall back to disk, so the asserted
        // values can only be the ones already held in memory from launch.
        deleteAll(RuntimeEnvironment.getApplication().getFilesDir());
        final AtomicReference<Object> done = new AtomicReference<Object>();
        // Properties is refreshed only once Config's refresh completes, and done is set by the
        // second callback, so the wait covers both.
        Config.getInstance().refresh(config -> Properties.getInstance().refresh(done::set));
        waitFor("both", () -> done.get() != null);
        assertEquals("South Australian National Football League", Config.getInstance().getName());
        assertEquals("league-news", Properties.getInstance().getTwitterListSlug());
    }

    /**
     * Deletes depth-first so each folder is emptied before it is deleted; listFiles returns null
     * for a plain file, which skips the loop.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    @Test
    public void theEngineReportsAnErrorStatusAndAFailedConnectionToOnError() throws Exception {
        NetworkEngine.getInstance().init(null);
        NetworkOperation missing = run("http://api.nowapps.com.au/v1/sanfl/none.json");
        // A 404 still ends in onError, as run asserts, and the response is kept.
        assertEquals(404, missing.getHttpStatusCode());
        assertNotNull(missing.getResponse());

        server.stop();
        NetworkOperation refused = run("http://api.nowapps.com.au/v1/sanfl.json");
        // A refused connection leaves neither a response nor a response string.
        assertNull(refused.getResponse());
        assertNull(refused.getResponseString());
    }

    /**
     * Runs one operation for the URL, waits until either listener method has fired and fails
     * unless it was onError; the operation is returned so the caller can check its status and
     * response.
     */
    private static NetworkOperation run(String url) throws Exception {
        final AtomicReference<String> outcome = new AtomicReference<String>();
        NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(url);
        operation.setListener(new NetworkOperation.OperationListener() {
            public void onCompletion(NetworkOperation operation) {
                outcome.set("completion");
            }

            public void onError(NetworkOperation operation) {
                outcome.set("error");
            }
        });
        NetworkEngine.getInstance().enqueueOperation(operation);
        waitFor("the operation", () -> outcome.get() != null);
        assertEquals("error", outcome.get());
        return operation;
    }
}
