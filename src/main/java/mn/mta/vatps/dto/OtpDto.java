/*
 * Lombok @Data generates accessors, equals, hashCode and toString for both fields.
 */
package mn.mta.vatps.dto;

import lombok.Data;

@Data
public class OtpDto {
    private Integer sec;
    private String oneTimePass;
}
