/*
 * Each static method opens a fresh JSON-RPC 2.0 client to the given push server address, sets
 * 10-second connect and read timeouts, makes one named remote call and returns its string result.
 * A JSONRPCException is printed and turned into a null result, so callers must handle null; other
 * exceptions propagate. Every call blocks until the reply arrives or a timeout ends it.
 */
package fenvetor.distractedapp.com.repository;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.JSONRPCParams;

/*
 * Wrapper for JSON RPC
 * */
public class JsonHelper {

    /**
     * Pages by offset and count, so the server gets end - start items beginning at start. For
     * example, start 20 and end 40 ask for 20 items beginning at item 20, and end below start
     * gives a negative count.
     */
    public static String GetNewsList (String pushServerUrl, String bundle, String teamKey, int start, int end) {
        String result = null;
        JSONRPCClient client = JSONRPCClient.create(pushServerUrl, JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(10000);
        client.setSoTimeout(10000);

        try {
            result = client.callString("RetrieveUnifiedItemsForClass", bundle, "", teamKey, end - start, start);
        } catch (JSONRPCException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Subscribes the device token to the team key and sends the sound flag; it returns the
     * server's reply or null.
     */
    public static String SubscribeTeamForNotification (String pushServerUrl, String appKey, String token, boolean sound, String soundName) {

        String result = null;
        JSONRPCClient client = JSONRPCClient.create(pushServerUrl, JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(10000);
        client.setSoTimeout(10000);

        try {
            result = client.callString("SubscribeToAppClassWithParameters", "fenvetor.distractedapp.com", token, appKey, sound, "applause.aiff");
        } catch (JSONRPCException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends one event with its numeric type and returns the reply or null.
     */
    public static String ReportToServer (String pushServerUrl, String eventData, int eventType) {

        String token = "";

        String result = null;
        JSONRPCClient client = JSONRPCClient.create(pushServerUrl, JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(10000);
        client.setSoTimeout(10000);

        try {
            result = client.callString("ReportEvent", "fenvetor.distractedapp.com", token, eventData, eventType);
        } catch (JSONRPCException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reverses SubscribeTeamForNotification for the same token and team key.
     */
    public static String UnsubscribeTeamForNotification (String pushServerUrl, String appKey, String token) {

        String result = null;
        JSONRPCClient client = JSONRPCClient.create(pushServerUrl, JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(10000);
        client.setSoTimeout(10000);

        try {
            result = client.callString("UnsubscribeAppClass", "fenvetor.distractedapp.com", token, appKey);
        } catch (JSONRPCException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Registers the device with its id, name, model and description under the app's fixed
     * identifier.
     */
    public static String DeviceCheckIn (String pushServerUrl, String deviceId, String name, String model, String description) {

        String result = null;
        JSONRPCClient client = JSONRPCClient.create(pushServerUrl, JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(10000);
        client.setSoTimeout(10000);

        try {
            result = client.callString("Checkin", "fenvetor.distractedapp.com", deviceId, name, model, description);
        } catch (JSONRPCException e) {
            e.printStackTrace();
        }

        return result;
    }
}
