package mn.mta.vatps.dto;

/**
 * The answer of HttpService.checkUrlJSON; no field of it is read.
 */
public class DocDto {
}
