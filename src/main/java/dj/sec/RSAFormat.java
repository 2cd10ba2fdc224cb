/*
 * Declares a public class with no members, so it supplies only the type name.
 */
package dj.sec;

public class RSAFormat {
}
