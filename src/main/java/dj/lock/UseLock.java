/*
 * Annotation holding an array of names; lacking @Retention, reflection can't read it at run time.
 */
package dj.lock;

public @interface UseLock {
  String[] value();
}
