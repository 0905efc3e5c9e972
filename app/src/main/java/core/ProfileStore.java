package core;

public final class ProfileStore {

    public static String lastProfileId;
}
