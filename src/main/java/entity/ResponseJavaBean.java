package entity;

/**
 * An answer that carries only errorCode and errorMessage (the SMS code request).
 */
public class ResponseJavaBean extends ApiResponse {
}
