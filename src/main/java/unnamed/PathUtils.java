package unnamed;

import com.sylarix.cs.common.app.App;

import java.io.File;

public class PathUtils {

    /** The app's private database folder, ending with a separator. */
    public static String getDataDir() {
        // The folder is taken from a database path. The database file itself need not exist.
        File dir = App.getAppContext().getDatabasePath("sss.db").getParentFile();
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
