package app.support.util;

public class AppHelper {
}
