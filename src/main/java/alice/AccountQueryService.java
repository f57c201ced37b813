/*
 * Sends account queries and removals as JSON text over the plugin's network service, reports each
 * result to a callback as a small integer code, and also receives pushed account lists. Each
 * public request builds a JSON object holding an action and the transport's guid. sendRequest
 * turns the transport and reply return codes into 0, 2 or 3. The per-request callbacks then parse
 * the body, adding 4, 7 or 8 for the failures they detect. The volatile listener is shared by the
 * push path and the success path of queryAccounts, and it receives nothing until setListener has
 * set it and registered the push command.
 */
package alice;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import meri.pluginsdk.PluginContext;
import tcs.NetworkCallback;
import tcs.NetworkService;
import tcs.gu;
import tcs.PushListener;
import tcs.Triple;

public class AccountQueryService implements PushListener {
  /**
   * Nonzero codes from queryAccounts come with a null list, and each pair holds an account name
   * and its status.
   */
  public static interface AccountsCallback {
    void onAccounts(int resultCode, List<Pair<String, Integer>> accounts);
  }
  public static interface StatusCallback {
    void onDone(int result);
  }
  /**
   * The body is null for codes 2 and 7; for codes 0 and 3 it is whatever json the reply carried.
   */
  public static interface ResultCallback {
    void onResult(int resultCode, String json);
  }

  private final NetworkService transport;
  /**
   * Written by setListener and read from network and push callbacks, so readers copy it into a
   * local once before the null check.
   */
  private volatile AccountsCallback listener;
  /**
   * Makes registerPush happen only on the first setListener call.
   */
  private volatile boolean listenerRegistered;

  public AccountQueryService(PluginContext ctx) {
    transport = (NetworkService) ctx.getServices().getService(5);
  }

  /**
   * Example: the body {"result":0,"msg":"ok","info":{"accounts":[{"account":"a","status":1}]}}
   * reaches the caller as code 0 with [(a, 1)]; with "result":5 it reaches the caller as 4 with
   * null.
   */
  public void queryAccounts(List<String> accounts, AccountsCallback callback) {
    JSONObject req = new JSONObject();
    try {
      req.put("action", "010002");
      req.put("guid", transport.getGuid());
      JSONArray arr = new JSONArray();
      // A null accounts list throws here and is reported as 7 through the catch below.
      for (String a : accounts) {
        arr.put(a);
      }
      req.put("accounts", arr);
    } catch (Exception e) {
      // 7: the request could not be built
      if (callback != null) callback.onAccounts(7, null);
      return;
    }
    sendRequest(req, new ResultCallback() {
      @Override
      public void onResult(int resultCode, String body) {
        // Codes 2 and 3 from sendRequest are passed on unchanged.
        if (resultCode != 0) {
          if (callback != null) callback.onAccounts(resultCode, null);
        } else {
          try {
            JSONObject json = new JSONObject(body);
            int result = json.getInt("result");
            // The value is unused, but a missing msg throws and turns the reply into 8.
            json.getString("msg");
            List<Pair<String, Integer>> accts = null;
            if (result == 0) {
              accts = new ArrayList<>();
              JSONObject info = json.getJSONObject("info");
              JSONArray arr = info.getJSONArray("accounts");
              // An empty accounts array yields an empty list with code 0, while an entry lacking
              // account or status fails the whole reply as 8.
              for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String name = obj.getString("account");
                int state = obj.getInt("status");
                accts.add(new Pair<>(name, state));
              }
              // A successful query is also pushed to the registered listener, before the caller's
              // own callback runs. The volatile field is read once, as in handleRequest.
              AccountsCallback current = listener;
              // If the listener throws, the catch below reports 8 to the caller.
              if (current != null) current.onAccounts(resultCode, accts);
            } else {
              // 4: the server reported a failure
              resultCode = 4;
            }
            if (callback != null) callback.onAccounts(resultCode, accts);
          } catch (Exception e) {
            // 8: the response could not be parsed
            if (callback != null) callback.onAccounts(8, null);
          }
        }
      }
    });
  }

  /**
   * Uses the same request shape as queryAccounts but reads only result and msg, so the caller gets
   * a code (0, 2, 3, 4, 7 or 8) and no data.
   */
  public void removeAccounts(List<String> accounts, StatusCallback callback) {
    JSONObject req = new JSONObject();
    try {
      req.put("action", "010003");
      req.put("guid", transport.getGuid());
      JSONArray arr = new JSONArray();
      for (String a : accounts) {
        arr.put(a);
      }
      req.put("accounts", arr);
    } catch (Exception e) {
      if (callback != null) callback.onDone(7);
      return;
    }

    sendRequest(req, new ResultCallback() {
      @Override
      public void onResult(int result, String json) {
        if (result != 0) {
          if (callback != null) callback.onDone(result);
        } else {
          try {
            JSONObject obj = new JSONObject(json);
            int resultCode = obj.getInt("result");
            obj.getString("msg");
            if (resultCode != 0) {
              // The transport code is reused as the outcome: a nonzero server result becomes 4,
              // and otherwise it stays 0.
              result = 4;
            }
            if (callback != null) callback.onDone(result);
          } catch (Exception e) {
            // 8: the response could not be parsed
            if (callback != null) callback.onDone(8);
          }
        }
      }
    });
  }

  /**
   * Later calls only swap the listener; passing null stops delivery to it, while the push
   * registration stays in place.
   */
  public void setListener(AccountsCallback listener) {
    if (!listenerRegistered) {
      transport.registerPush(14076, new TagList(), 0, this);
      listenerRegistered = true;
    }
    this.listener = listener;
  }

  /**
   * Wraps the JSON text in a TextRequest and sends it as command 4075, with a fresh Label to
   * receive the reply; the callback runs from onFinish.
   */
  private void sendRequest(JSONObject req, final ResultCallback callback) {
    TextRequest cmd = new TextRequest();
    cmd.text = req.toString();
    Label result = new Label();
    transport.sendRequest(4075, cmd, result, 0, new NetworkCallback() {
      @Override
      public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, gu event) {
        // Example: retCode 0 with dataRetCode 5 gives 2, and the body stays null.
        int resultCode = resultCode(retCode, dataRetCode);
        String resultJson = null;
        if (resultCode == 0) {
          // The event is cast only when the transport reported success. The body comes from json,
          // and retCode decides between 0 and 3.
          Label ret = (Label) event;
          // A reply retCode of 0 keeps 0, and any other value, such as 17, becomes 3.
          resultCode = mapErrorCode(ret.retCode);
          resultJson = ret.json;
        }
        if (callback != null) {
          callback.onResult(resultCode, resultJson);
        }
      }
    }, 30 * 1000l);
  }

  /**
   * The caller's text must parse as a JSON object, and its guid is set from the transport,
   * replacing any guid already present. The reply body is handed back unparsed, and invalid JSON
   * gives 7 without sending anything.
   */
  public void sendRawRequest(String req, ResultCallback callback) {
    try {
      JSONObject json = new JSONObject(req);
      json.put("guid", transport.getGuid());
      sendRequest(json, callback);
    } catch (Exception e) {
      if (callback != null) callback.onResult(7, null);
    }
  }

  @Override
  public Triple<Long, Integer, gu> handleRequest(int seqNo, long pushId, int cmdId, gu event) {
    // Only command 14076 is handled; any other command, or a null event or tag list, returns null
    // without calling the listener.
    switch (cmdId) {
      case 14076:
        TagList accounts = (TagList) event;
        if (accounts != null && accounts.tags != null) {
          List<Pair<String, Integer>> result = new ArrayList<>();
          // Tags keep their order, and each becomes a pair of its text and state.
          for (Token token : accounts.tags) {
            result.add(new Pair<>(token.text, token.state));
          }
          AccountsCallback current = listener;
          if (current != null) {
            // Pushed lists arrive with code 0.
            current.onAccounts(0, result);
          }
          // Acknowledge the pushed account list
          Ping ping = new Ping();
          ping.seq = 0;
          // The reply pairs the incoming pushId with command 4076 and a Ping whose seq is 0, and
          // it is returned even when no listener is set.
          return new Triple<>(pushId, 4076, ping);
        }
        break;
    }
    return null;
  }

  // 0 when both transport codes are 0, otherwise 2 (network failure)
  private static int resultCode(int errorCode, int subErrorCode) {
    int resultCode = 0;
    if (!(errorCode == 0 && subErrorCode == 0)) {
      resultCode = 2;
    }
    return resultCode;
  }

  /**
   * Only 0 passes through; every other code, negatives included, becomes 3.
   */
  private static int mapErrorCode(int errorCode) {
    switch (errorCode) {
      case 0:
        errorCode = 0;
        break;
      default:
        errorCode = 3;
        break;
    }
    return errorCode;
  }
}
