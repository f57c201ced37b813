/*
 * Callback receiving a status code and a list of parse results.
 */
package alice;

import java.util.List;

import com.tencent.qqpimsecure.plugin.alice.model.SmsParseResult;

public interface SmsParseListener
{
    void onResult(final int status, final List<SmsParseResult> results);
}
