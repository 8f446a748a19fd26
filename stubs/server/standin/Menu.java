package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise menu the server sends: groups of sub-modules; a sub-module's url is
 * the intent action of the module's entry screen. Each part adds its own entries. The resource
 * version the login reads (versions.resources) follows the menu's content.
 */
public final class Menu {

    public static final class Entry {
        public final String id;
        public String name;
        public String iconName;
        public String url;
        public String downloadURL = "";
        public String versionNo = "1";
        public String modularAction = "";
        /** "2": not for phones (the app drops it); anything else is shown. */
        public String mobileType = "1";

        Entry(String id, String name, String iconName, String url) {
            this.id = id;
            this.name = name;
            this.iconName = iconName;
            this.url = url;
        }

        /** A module installed as its own APK: where to get it, its version and package. */
        public Entry separateApk(String downloadURL, String versionNo, String modularAction) {
            this.downloadURL = downloadURL;
            this.versionNo = versionNo;
            this.modularAction = modularAction;
            return this;
        }

        public Entry mobileType(String mobileType) {
            this.mobileType = mobileType;
            return this;
        }

        JsonObject toJson() {
            return Json.obj("id", id, "name", name, "iconName", iconName, "url", url, "downloadURL", downloadURL,
                    "versionNo", versionNo, "modularAction", modularAction, "mobileType", mobileType);
        }
    }

    public static final class Group {
        public final String id;
        public final String name;
        public final List<Entry> children = new ArrayList<Entry>();

        Group(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final List<Group> groups = new ArrayList<Group>();

    /**
     * Adds sub-module id (an integer text, unique in the menu) to group groupId (made with
     * groupName when new; group "0" shows no title). url is the entry screen's intent action.
     */
    public synchronized Entry add(String groupId, String groupName, String id, String name, String iconName, String url) {
        if (entry(id) != null) {
            throw new IllegalStateException("menu entry " + id + " added twice");
        }
        Integer.parseInt(id);
        Group group = null;
        for (Group g : groups) {
            if (g.id.equals(groupId)) {
                group = g;
            }
        }
        if (group == null) {
            group = new Group(groupId, groupName);
            groups.add(group);
        }
        Entry entry = new Entry(id, name, iconName, url);
        group.children.add(entry);
        return entry;
    }

    public synchronized Entry entry(String id) {
        for (Group g : groups) {
            for (Entry e : g.children) {
                if (e.id.equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Takes an entry out (a group left empty goes too); the resource version changes with it. */
    public synchronized boolean remove(String id) {
        for (Group g : groups) {
            for (Entry e : g.children) {
                if (e.id.equals(id)) {
                    g.children.remove(e);
                    if (g.children.isEmpty()) {
                        groups.remove(g);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized List<Group> groups() {
        return new ArrayList<Group>(groups);
    }

    /** [{"id","name","children":[{id,name,iconName,url,downloadURL,versionNo,modularAction,mobileType}]}] */
    public synchronized JsonArray toJson() {
        JsonArray array = new JsonArray();
        for (Group g : groups) {
            JsonArray children = new JsonArray();
            for (Entry e : g.children) {
                children.add(e.toJson());
            }
            array.add(Json.obj("id", g.id, "name", g.name, "children", children));
        }
        return array;
    }

    /** The resource version: changes whenever the menu's content does. */
    public synchronized String version() {
        return Integer.toString(toJson().toString().hashCode() & 0x7fffffff);
    }
}
