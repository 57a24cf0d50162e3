package ir.oblalia.galaxy.Utils.Structs;

/**
 * One ringtone: its id, display name, file name and raw resource. Gson stores lists of these
 * under "flist".
 */
public class RingtoneStructure {
    /**
     * Gson writes these field names as the JSON keys, such as "id", which FavouritesTest reads
     * back. Renaming a field changes the stored format.
     */
    private int id;
    private String name;
    private String real_name;
    private int resid;

    public RingtoneStructure(int id, String name, String real_name, int resid) {
        this.id = id;
        this.name = name;
        this.real_name = real_name;
        this.resid = resid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReal_name() {
        return real_name;
    }

    public int getResid() {
        return resid;
    }
}
