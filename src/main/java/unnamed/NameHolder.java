/*
 * Holds one name string given at construction and returned by getName.
 */
package unnamed;

public class NameHolder {
public String name;
public NameHolder(String name) {
	this.name=name;
}

public String getName() {
	return this.name;
}
}
