/*
 * A file entry that adds remote-music properties (url, genre, debug text, playlist id, permission
 * flag) as plain get/set fields. Identity comes only from the original path inherited from
 * FileItem, and equals and hashCode both use that path.
 */
package com.zendavel.qmobile.musicremote;

import com.zendavel.qmobile.vo.FileItem;

public class MusicRemoteFileItem extends FileItem {

    private String url;
    private String genre;
    private String debug;
    private String plId;
    private boolean permitted;

    public MusicRemoteFileItem(String orginalPath, String name, String type) { 
    	super(orginalPath, name, type);
	}


	public String getDebug(){
        return debug;
    }

    public void setDebug(String debug){
        this.debug = debug;
    }

    public String getGenre(){
        return genre;
    }

    public void setGenre(String genre){
        this.genre = genre;
    }

    public boolean isPermitted(){
        return permitted;
    }

    public void setPermitted(boolean permitted){
        this.permitted = permitted;
    }

    public String getPlId(){
        return plId;
    }

    public void setPlId(String plId){
        this.plId = plId;
    }

    public String getUrl(){
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    /**
     * Accepts any FileItem, not only this subclass, and matches on original path alone, so the
     * extra fields never affect equality. This item's original path must be non-null, because
     * compareTo is called on it.
     */
    public boolean equals(Object obj)
    {
      boolean EqualToClass = false;
      if(obj instanceof FileItem)
      {
    	  FileItem compareObj = (FileItem)obj;
        if(this.getOriginalPath().compareTo(compareObj.getOriginalPath()) == 0)
        {
          EqualToClass = true;
        }
        else
        {
          EqualToClass = false;
        }
      }
      return EqualToClass;
    }

    public int hashCode()
    {
      // Hashes the same original path that equals compares, so items that are equal also hash
      // alike.
      return this.getOriginalPath().hashCode(); 
    }
    
}
