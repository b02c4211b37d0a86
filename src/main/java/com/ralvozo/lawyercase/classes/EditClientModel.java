/*
 * Plain data holder for one client, with a getter and setter for each string field and no checks
 * or defaults, so each value stays null until set.
 */
package com.ralvozo.lawyercase.classes;

// One client as the backend lists it
public class EditClientModel {
    /**
     * id is the client's own key, and caseName is kept as free text, not as a link to a case
     * record.
     */
    private String id, clientName, caseName, address, city, country, phone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
