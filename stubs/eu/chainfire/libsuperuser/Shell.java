// Stand-in for libsuperuser (a root shell of the device, not available here):
// no su shell, so nothing runs and there is no output.
package eu.chainfire.libsuperuser;

import java.util.List;

public class Shell {

    public static class SU {

        public static List<String> run(List<String> commands) {
            return null;
        }
    }
}
