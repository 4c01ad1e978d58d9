/*
 * Holds one static method whose body is empty.
 */
package team.anterra.player.works;

public class NoOpHelper {
    public static void doNothing() {

    }
}
