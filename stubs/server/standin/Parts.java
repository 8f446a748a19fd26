package standin;

import java.util.ArrayList;
import java.util.List;

/** Every part's handler class, one line each; a part whose class isn't written yet is passed over. */
final class Parts {

    private static final String[] NAMES = {
            "standin.parts.CommonFaces",
            "standin.parts.LoginFaces",
            "standin.parts.WorkbenchFaces",
            "standin.parts.AttendanceFaces",
            "standin.parts.CustomerFaces",
            "standin.parts.NoticeTaskFaces",
            "standin.parts.LeaveCostFaces",
            "standin.parts.SalesPhotoFaces",
    };

    private Parts() {
    }

    static List<Faces> all() {
        List<Faces> all = new ArrayList<Faces>();
        for (String name : NAMES) {
            try {
                all.add((Faces) Class.forName(name).newInstance());
            } catch (ClassNotFoundException e) {
                // that part has no server side yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        return all;
    }
}
