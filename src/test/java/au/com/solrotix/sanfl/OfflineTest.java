package au.com.solrotix.sanfl;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.sogeti.droidnetworking.NetworkEngine;
import com.sogeti.droidnetworking.NetworkOperation;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.models.Fixture;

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
                done.set(Fixture.getInstance());
            }
        });
        waitFor("the fixture", () -> done.get() != null);
        assertEquals(4, Fixture.getInstance().getRounds().size());
    }

    @Test
    public void theEngineReportsAnErrorStatusAndAFailedConnectionToOnError() throws Exception {
        NetworkEngine.getInstance().init(null);
        NetworkOperation missing = run("http://api.nowapps.com.au/v1/sanfl/none.json");
        assertEquals(404, missing.getHttpStatusCode());
        assertNotNull(missing.getResponse());

        server.stop();
        NetworkOperation refused = run("http://api.nowapps.com.au/v1/sanfl.json");
        assertNull(refused.getResponse());
        assertNull(refused.getResponseString());
    }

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
