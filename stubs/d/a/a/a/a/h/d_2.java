// Stand-in for the multipart text part under its hidden name d.a.a.a.a.h.d_2: Apache HttpMime's
// StringBody.
package d.a.a.a.a.h;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

public class d_2 extends StringBody {
    public d_2(String text) {
        super(text, ContentType.DEFAULT_TEXT);
    }
}
