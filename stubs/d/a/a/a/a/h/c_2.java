// Stand-in for the multipart file part under its hidden name d.a.a.a.a.h.c_2: Apache HttpMime's
// FileBody.
package d.a.a.a.a.h;

import java.io.File;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

public class c_2 extends FileBody {
    public c_2(File file, String mimeType) {
        super(file, ContentType.create(mimeType));
    }
}
