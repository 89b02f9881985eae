/*
 * Gathers every part of one contact shown on the detail screen into one holder that the loader
 * fills through the setters. Each instance creates its own empty part objects, so no state is
 * shared between contacts. A reader can go straight to the inner value, such as
 * getNote().getValue() or getPhones().getByType(t), where only that inner value is null or
 * missing. account is the only field without a default, and passing null to any setter makes its
 * getter return null too.
 */
package model;

/**
 * Everything shown about one contact. Set the contact id, then ContactDetailsLoader.load fills
 * the rest; the id becomes -1 when the contact is not found. Every getter returns an object,
 * empty until loaded.
 */
public class ContactDetails {
    /**
     * -1 means no contact: it is both the initial value and the value after a lookup finds
     * nothing.
     */
    private int contactId = -1;
    private String[] account;
    /**
     * Empty entry: display and sort names stay null until a name row is read.
     */
    private ContactEntry name = new ContactEntry();
    /**
     * A photo with null bytes means the contact has no photo.
     */
    private ContactPhoto photo = new ContactPhoto(null);
    private PhoneData phones = new PhoneData();
    private EmailData emails = new EmailData();
    private AddressData addresses = new AddressData();
    private EventData events = new EventData();
    private ImData imAccounts = new ImData();
    private RelationData relations = new RelationData();
    private WebsiteData websites = new WebsiteData();
    private GroupData groups = new GroupData();
    /**
     * Nickname and note start as TextData holding null, meaning none.
     */
    private TextData nickname = new TextData(null);
    private TextData note = new TextData(null);
    /**
     * All five organization parts stay null until an organization row is read.
     */
    private OrganizationData organization = new OrganizationData(null, null, null, null, null);

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    /**
     * {account_name, account_type} of the contact's first raw contact; null before loading.
     */
    public String[] getAccount() {
        return account;
    }

    public void setAccount(String[] account) {
        this.account = account;
    }

    public ContactEntry getName() {
        return name;
    }

    public void setName(ContactEntry name) {
        this.name = name;
    }

    public ContactPhoto getPhoto() {
        return photo;
    }

    public void setPhoto(ContactPhoto photo) {
        this.photo = photo;
    }

    public PhoneData getPhones() {
        return phones;
    }

    public void setPhones(PhoneData phones) {
        this.phones = phones;
    }

    public EmailData getEmails() {
        return emails;
    }

    public void setEmails(EmailData emails) {
        this.emails = emails;
    }

    public AddressData getAddresses() {
        return addresses;
    }

    public void setAddresses(AddressData addresses) {
        this.addresses = addresses;
    }

    public EventData getEvents() {
        return events;
    }

    public void setEvents(EventData events) {
        this.events = events;
    }

    public ImData getImAccounts() {
        return imAccounts;
    }

    public void setImAccounts(ImData imAccounts) {
        this.imAccounts = imAccounts;
    }

    public RelationData getRelations() {
        return relations;
    }

    public void setRelations(RelationData relations) {
        this.relations = relations;
    }

    public WebsiteData getWebsites() {
        return websites;
    }

    public void setWebsites(WebsiteData websites) {
        this.websites = websites;
    }

    public GroupData getGroups() {
        return groups;
    }

    public void setGroups(GroupData groups) {
        this.groups = groups;
    }

    public TextData getNickname() {
        return nickname;
    }

    public void setNickname(TextData nickname) {
        this.nickname = nickname;
    }

    public TextData getNote() {
        return note;
    }

    public void setNote(TextData note) {
        this.note = note;
    }

    public OrganizationData getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationData organization) {
        this.organization = organization;
    }
}
