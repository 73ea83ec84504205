/*
 * An immutable value, fixed by the constructor. ContactList, which builds it, replaces a null
 * name, number or label with empty text before passing it in.
 */
package me.calveren.poems.app.support.contact;

/**
 * One phone number of the phone book: the contact's name, the number and the number's label.
 */
public class ContactUnit {
    private final String name;
    private final String phone;
    private final String label;

    public ContactUnit(String name, String phone, String label) {
        this.name = name;
        this.phone = phone;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLabel() {
        return label;
    }
}
