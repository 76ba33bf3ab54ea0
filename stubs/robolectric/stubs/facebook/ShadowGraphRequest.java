/*
 * Stand-in for Facebook's Graph API, which the Facebook SDK (facebook-core) posts the app's events
 * and install to and reads the app's settings from, handed in as a Robolectric shadow of the SDK's
 * GraphRequest: a batch is answered without a network call, each request with an empty object, and
 * its requests are kept, for the tests.
 */
package stubs.facebook;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(value = GraphRequest.class, isInAndroidSdk = false)
public class ShadowGraphRequest {

    private static final List<GraphRequest> requests = new CopyOnWriteArrayList<>();

    @Implementation
    protected static List<GraphResponse> executeBatchAndWait(GraphRequestBatch batch) {
        List<GraphResponse> responses = new ArrayList<>();
        for (GraphRequest request : batch) {
            requests.add(request);
            // Each response has no connection and no error, so callbacks never see a failed
            // request as they can over the network.
            responses.add(ReflectionHelpers.callConstructor(GraphResponse.class,
                    ClassParameter.from(GraphRequest.class, request), ClassParameter.from(HttpURLConnection.class, null),
                    ClassParameter.from(String.class, "{}"), ClassParameter.from(JSONObject.class, new JSONObject())));
        }
        ReflectionHelpers.callStaticMethod(GraphRequest.class, "runCallbacks",
                ClassParameter.from(GraphRequestBatch.class, batch), ClassParameter.from(List.class, responses));
        return responses;
    }

    /** The app events posted to the graph path, each post's events (its custom_events_file JSON) on a line. */
    public static String postedEvents(String graphPath) {
        StringBuilder events = new StringBuilder();
        for (GraphRequest request : requests) {
            byte[] file = request.getParameters().getByteArray("custom_events_file");
            if (graphPath.equals(request.getGraphPath()) && file != null) {
                events.append(new String(file, StandardCharsets.UTF_8)).append('\n');
            }
        }
        return events.toString();
    }

    @Resetter
    public static void reset() {
        requests.clear();
    }
}
