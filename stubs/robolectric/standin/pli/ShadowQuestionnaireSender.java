package standin.pli;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (named by class name: the pli classes may be left out of the build) for the questionnaire upload of the maker's pli library: posts the first qsize bytes
 * to the printer (POST /pli/questionnaire) and reports the outcome through the callbacks.
 */
@Implements(className = "jp.co.fenrovex.bsd.ad.libpli.QuestionnaireSender")
public class ShadowQuestionnaireSender {

    @Implementation
    protected int SendQuestionnaire(String requestUrl, String deviceId, String jobId, byte[] questionnaire, int qsize) {
        byte[] body = new byte[Math.min(qsize, questionnaire.length)];
        System.arraycopy(questionnaire, 0, body, 0, body.length);
        try {
            PliHttp.exchange(requestUrl, "questionnaire", deviceId, jobId, body);
        } catch (Exception e) {
            PliHttp.callback("jp.co.fenrovex.bsd.ad.libpli.QuestionnaireSender", "onQestionnaireSendError");
            return -1;
        }
        PliHttp.callback("jp.co.fenrovex.bsd.ad.libpli.QuestionnaireSender", "onQestionnaireSend");
        return 0;
    }
}
