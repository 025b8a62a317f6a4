/*
 * Describes an upload built on YcoreFileUpload. The constructor fixes the bucket and turns
 * encryption off. Setters record the path, content id, extension and type. putMeta and setMeta
 * build up metadata in one map: the first putMeta seeds two fixed entries, and setMeta merges its
 * argument into the same map before handing it to the parent.
 */
package unnamed;

import com.drarara.cmskit.manage.upload.YcoreFileUpload;

import java.util.HashMap;
import java.util.Map;

public class UploadFile extends YcoreFileUpload
{
    public String path;
    
    public HashMap<String, Object> meta;
    
    public String contId;
    
    public String extension;
    
    public String type;
    
    public UploadFile()
    {
        this.setBucket("b-isbs-original");
        this.setEncrypt(false);
    }
    
    public void setContId(final String contId)
    {
        this.contId = contId;
    }
    
    public void setExtension(final String extension)
    {
        this.extension = extension;
    }
    
    public void setType(final String type)
    {
        this.type = type;
    }
    
    public void updateSource(final String source)
    {
    }
    
    public void updateKeyPrefix(final String keyPrefix)
    {
    }
    
    public void updateContentType(final String contentType)
    {
    }
    
    public String getPath()
    {
        return this.path;
    }
    
    public void putMeta(final String key, final String value)
    {
        // Defaults are added only when the map is created, so a later putMeta with the same key
        // overrides them.
        if (this.meta == null)
        {
            (this.meta = new HashMap<String, Object>()).put("sys_source", "ISBS");
            this.meta.put("isbs_transcoding_status", "NO_TRANS_CODING");
        }
        this.meta.put(key, value);
    }
    
    public void setPath(final String path)
    {
        // The stored path is the converted result of CommonUtil.convertCertTypeCode, so getPath
        // may return something other than the argument.
        this.path = CommonUtil.convertCertTypeCode(path);
    }
    
    @Override
    public void setMeta(final Map<String, Object> meta)
    {
        // Merges the argument into this object's own meta and passes the combined map.
        if (meta != null)
        {
            // If setMeta runs before any putMeta, the map is created without the two default
            // entries. A later putMeta will not add them either, because the map already exists.
            if (this.meta == null)
            {
                this.meta = new HashMap<String, Object>();
            }
            // Keys in the argument overwrite existing entries with the same key.
            this.meta.putAll(meta);
        }
        // If the argument is null and no meta exists yet, the parent receives null.
        super.setMeta(this.meta);
    }
}
