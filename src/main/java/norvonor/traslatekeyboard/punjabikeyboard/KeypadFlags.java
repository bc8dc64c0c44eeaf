/*
 * Holds one mutable static int that the whole process shares.
 */
package norvonor.traslatekeyboard.punjabikeyboard;

public class KeypadFlags {

	public static int resultState;
}
