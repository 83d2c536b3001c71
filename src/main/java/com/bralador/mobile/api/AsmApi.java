/*
 * Declares a login call returning user principal data, along with string field keys and
 * public-field data classes that hold the response.
 */
package com.bralador.mobile.api;

import com.bralador.mobile.api.model.RestErrorDO;

import java.util.List;

public interface AsmApi
{
    String FIELD_PREFERENCES = "preferences";
    String FIELD_SURROGATE_IDS = "surrogateIds";
    String FIELD_STREAMER_INFO = "streamerConnectionInfo";
    String FIELD_STREAMER_KEYS = "streamerSubscriptionKeys";

    public static class StreamerDO
    {
        public String acl;
    }

    public static class CredentialDO
    {
        public String userId;
        public String password;
        public String clientVersion;
        public String userGroup;
    }

    public static class AuthorizationDO
    {
        public boolean scottradeAccount;
    }

    public static class AccountDO
    {
        public String accountId;
        public String acl;
        public AuthorizationDO authorizations;
    }

    /**
     * Extends RestErrorDO, so whatever that type declares travels with the token, user ids,
     * accounts and streamer info.
     */
    public static class UserPrincipleDO extends RestErrorDO
    {
        public String authToken;
        public String userCdDomainId;
        public String userId;
        public String primaryAccountId;
        public List<AccountDO> accounts;
        public StreamerDO streamerInfo;
    }

    /**
     * Declared to throw ApiError, so failures arrive as that checked type or its subclasses.
     */
    public UserPrincipleDO login(String userId, String password, String clientVersion) throws ApiError;
}
