/*
 * Immutable host, port and scheme value used to build URI strings. Equality and hashing use the
 * lowercased host, so names differing only in case are equal, while toUriString keeps the original
 * spelling.
 */
package unnamed;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Locale;

public final class HttpHost
   implements Cloneable, Serializable {
   public static final long serialVersionUID = -7529410654042457626L;
   public final String host;
   public final InetAddress address;
   public final String hostLower;
   public final int port;
   public final String scheme;

   public HttpHost(String host, int port, String scheme) {
      Args.notNull(host, "Host name");
      this.host = host;
      // Locale.ROOT keeps lowercasing independent of the default locale.
      this.hostLower = host.toLowerCase(Locale.ROOT);
      if (scheme != null) {
         this.scheme = scheme.toLowerCase(Locale.ROOT);
      } else {
         // A null scheme defaults to http; a given scheme is lowercased.
         this.scheme = "http";
      }

      this.port = port;
      // Neither constructor sets an address, so it is null here and drops out of equals and
      // hashCode.
      this.address = null;
   }

   public HttpHost(String host, int port) {
      this(host, port, null);
   }

   public String getHostName() {
      return this.host;
   }

   public int getPort() {
      return this.port;
   }

   public String toUriString() {
      StringBuilder buffer = new StringBuilder();
      buffer.append(this.scheme);
      buffer.append("://");
      buffer.append(this.host);
      if (this.port != -1) {
         buffer.append(':');
         buffer.append(Integer.toString(this.port));
      }

      return buffer.toString();
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof HttpHost)) {
         return false;
      } else {
         HttpHost that = (HttpHost)obj;
         return this.hostLower.equals(that.hostLower) && this.port == that.port && this.scheme.equals(that.scheme) && (this.address == null ? that.address == null : this.address.equals(that.address));
      }
   }

   @Override
   public int hashCode() {
      int hash = 17;
      // Hashes the same fields equals compares, so equal hosts always get equal hashes.
      hash = HashUtils.hash(hash, this.hostLower);
      hash = HashUtils.hashInt(hash, this.port);
      hash = HashUtils.hash(hash, this.scheme);
      if (this.address != null) {
         hash = HashUtils.hash(hash, this.address);
      }

      return hash;
   }

   @Override
   public String toString() {
      return this.toUriString();
   }
}
