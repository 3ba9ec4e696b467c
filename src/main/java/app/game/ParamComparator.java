package app.game;

/** Orders Params by name, as sign() needs them. */
public final class ParamComparator {
    public int compare(Object a, Object b) {
        return ((Param) a).getName().compareTo(((Param) b).getName());
    }
}
