/*
 * Privileged action that opens the template source, which must be a File, as a reader in the given
 * encoding; the caller owns and must close the returned reader.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PrivilegedExceptionAction;

public class FileReaderAction implements PrivilegedExceptionAction {
   public final Object source;
   public final String encoding;

   public FileReaderAction(TemplateFileLoader loader, Object templateSource, String encoding) {
      this.source = templateSource;
      this.encoding = encoding;
   }

   @Override
   public Object run() throws IOException {
      // A null source fails with NullPointerException at getClass rather than with this message.
      if (!(this.source instanceof File)) {
         throw new IllegalArgumentException("templateSource wasn't a File, but a: " + this.source.getClass().getName());
      } else {
         return new InputStreamReader(new FileInputStream((File)this.source), this.encoding);
      }
   }
}
