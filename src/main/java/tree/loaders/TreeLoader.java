/*
 * Declares a public class that has no fields or methods.
 */
package tree.loaders;

public class TreeLoader {
    
    
    
}
