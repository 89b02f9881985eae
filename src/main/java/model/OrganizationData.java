/*
 * Holds a contact's organization: all five parts are set once through the constructor and read
 * through getters with no setters, so a changed organization needs a new instance, which
 * ContactDetails.setOrganization takes.
 */
package model;

/**
 * A contact's organization; each part is null when not set.
 */
public class OrganizationData {
    private String company;
    private String title;
    private String department;
    private String jobDescription;
    private String officeLocation;

    /**
     * Arguments go in the order company, title, department, job description, office location; all
     * are strings, so swapped arguments still compile.
     */
    public OrganizationData(String company, String title, String department,
                            String jobDescription, String officeLocation) {
        this.company = company;
        this.title = title;
        this.department = department;
        this.jobDescription = jobDescription;
        this.officeLocation = officeLocation;
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    public String getDepartment() {
        return department;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public String getOfficeLocation() {
        return officeLocation;
    }
}
