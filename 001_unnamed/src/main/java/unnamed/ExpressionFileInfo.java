/*
 * Plain record of a file's path, name, tag and size, where setting the path also derives the file
 * name.
 */
package unnamed;

public class ExpressionFileInfo {
    private String path;
    private String fileName;
    private String tag;
    private int size;


    public int getSize(){
        return this.size;
    }
    public String getPath(){
        return  path;
    }

    public void setSize(int size){
        this.size = size;
    }

    public void setPath(String path){
        this.path = path;
        // The name keeps the last slash: "/a/b.png" gives "/b.png". A path with no slash gives
        // index -1, and substring then throws.
        int indx = path.lastIndexOf("/");
        fileName = this.path.substring(indx);
    }

    public String getTag(){
        return tag;
    }
    public void setTag(String tag){
        this.tag = tag;
    }
    public String getFileName(){
        return fileName;
    }


}
