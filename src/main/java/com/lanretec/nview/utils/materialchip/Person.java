package com.lanretec.nview.utils.materialchip;

import java.io.Serializable;

/**
 * One attendee chip: the name is shown in suggestions, the e-mail on the chip.
 */
public class Person implements Serializable {
    private String name;
    private String email;

    public Person(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return name;
    }
}
