/*
 * Authentication-specific credentials type; inherits everything from CredentialsModel and adds no
 * members.
 */
package ixrerex.auth;

import com.ixrerex.sdk.models.CredentialsModel;

public class AuthCredentialsModel extends CredentialsModel {
}
