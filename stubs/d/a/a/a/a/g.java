// Stand-in for the multipart request entity under its hidden name d.a.a.a.a.g: hands on to Apache
// HttpMime's MultipartEntity.
package d.a.a.a.a;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

public class g extends MultipartEntity {

    /** Adds a named part. */
    public void a(String name, ContentBody body) {
        addPart(name, body);
    }
}
