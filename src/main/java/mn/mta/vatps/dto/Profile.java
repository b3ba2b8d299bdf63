package mn.mta.vatps.dto;

/**
 * The answer of a service url (HttpService.checkUrl); only its arrival is read.
 */
public class Profile {
}
