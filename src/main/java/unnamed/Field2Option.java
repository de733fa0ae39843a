package unnamed;

/**
 * One field2 option of an operator, named by its operator's provider code; it holds what a
 * field1 option holds.
 */
public class Field2Option extends Field1Option {
}
