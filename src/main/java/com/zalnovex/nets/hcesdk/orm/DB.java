/*
 * Stores and queries the SDK's card, token, transaction, cached-card and issuer public-key records
 * through the DAOs of a DBHelper, and keeps a parallel set of tables and methods for NOF cards,
 * tokens and transactions. One shared DB is built by initialise() and handed out by getInstance();
 * several methods reach their DAO through that singleton rather than through the instance they are
 * called on. Most rows are matched by issuer and card ID, with token ID added for the narrower
 * lookups, and are ordered by the ID column wherever oldest-first or newest-first matters. Key
 * top-up counts combine settings on the card row with purges of expired tokens, and sales
 * notifications patch stored transaction rows in place.
 */
package com.zalnovex.nets.hcesdk.orm;

import android.content.Context;

import com.zalnovex.nets.hcesdk.exception.DBNotInitialisedException;
import com.zalnovex.nets.hcesdk.model.CardAction;
import com.zalnovex.nets.hcesdk.model.NofTransaction;
import com.zalnovex.nets.hcesdk.model.TokenStatus;
import com.zalnovex.nets.hcesdk.model.Transaction;
import com.zalnovex.nets.hcesdk.orm.database.CacheCardData;
import com.zalnovex.nets.hcesdk.orm.database.CardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFCacheCardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFCardData;
import com.zalnovex.nets.hcesdk.orm.database.NOFTokenData;
import com.zalnovex.nets.hcesdk.orm.database.NofTransactionData;
import com.zalnovex.nets.hcesdk.orm.database.PublicKeyData;
import com.zalnovex.nets.hcesdk.orm.database.TokenData;
import com.zalnovex.nets.hcesdk.orm.database.TransactionData;
import com.zalnovex.netspay.notification.NOFSalesNotification;
import com.zalnovex.netspay.notification.SalesNotification;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quamera.nofsdk.util.KeyCache;
import com.quamera.nofsdk.util.Logger;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one DBHelper and reads every DAO from it on each call. Instances can also be built with
 * the public constructor, but static helpers such as purgeAllData always act on the singleton.
 */
public class DB{
    
    /**
     * Tag passed to Logger by every log call in this class. It is public and not final, so other
     * classes can read it or reassign it.
     */
    public static String LOGTAG = "com.zalnovex.nets.hcesdk.orm.DB";

    
    /**
     * The shared instance. It stays null until initialise() runs, and getInstance() throws
     * DBNotInitialisedException for as long as it is null.
     */
    public static DB db;
    /**
     * Never returns null: a caller gets either the initialised instance or the checked exception,
     * so code that may run before initialise() must handle that exception.
     */
    public static DB getInstance() throws DBNotInitialisedException {
        if (db == null) {
            throw new DBNotInitialisedException();
        }
        
        return db;
    }
    
    /**
     * Only the first call builds the instance; later calls keep the existing helper, even when
     * they pass another Context. ORMLite's OpenHelperManager.getHelper returns a shared,
     * reference-counted DBHelper for the given context.
     */
    public static void initialise(Context context) {
        if (db == null) {
            //create DB
            db = new DB(OpenHelperManager.getHelper(context, DBHelper.class));
        }
    }
    
    /**
     * Wraps an existing helper without touching the static field, so an instance built this way is
     * not the one getInstance() returns.
     */
    public DB(DBHelper dbHelper) {
        setDbHelper(dbHelper);
    }
    
    /**
     * Clears every table the helper exposes, then the .a files, then KeyCache. Each delete runs on
     * its own, with no surrounding transaction in this method, so an SQLException from one table
     * ends the method and leaves the later tables, the files and the key cache untouched. Each
     * step goes through getInstance(), so initialise() must already have run.
     */
    public static void purgeAllData(Context context) throws SQLException, DBNotInitialisedException {
        
        Logger.debug(LOGTAG, "Clearing all data in the DB");
        
        //Delete all tokens
        DB.getInstance().getDbHelper().getTokenDao().deleteBuilder().delete();
        //delete all cards
        DB.getInstance().getDbHelper().getCardDao().deleteBuilder().delete();
        //delete all keys
        DB.getInstance().getDbHelper().getPublicKeyDao().deleteBuilder().delete();
        //delete system parameters
        DB.getInstance().getDbHelper().getSystemParamDao().deleteBuilder().delete();
        
        // Transaction history and cached card rows go next, so no log or cache row is left for a
        // card whose data was just removed.
        DB.getInstance().getDbHelper().getTransactionDao().deleteBuilder().delete();
        DB.getInstance().getDbHelper().getCacheCardDao().deleteBuilder().delete();
        
        //delete all NOF tokens
        DB.getInstance().getDbHelper().getNOFTokenDao().deleteBuilder().delete();
        //delete all NOF cards
        DB.getInstance().getDbHelper().getNOFCardDao().deleteBuilder().delete();
        
        // The NOF cache and NOF transaction tables are the last tables cleared, in the same order
        // as the non-NOF tables above.
        DB.getInstance().getDbHelper().getNOFCacheCardDao().deleteBuilder().delete();
        DB.getInstance().getDbHelper().getNOFTransactionDao().deleteBuilder().delete();
        
        // Delete all .a files
        File[] files = context.getFilesDir().listFiles();
        // File.listFiles() returns null instead of an empty array when the directory cannot be
        // listed, which is why the null branch exists.
        if(files != null) {
            for(int i = 0; i < files.length; i++) {
                // Only names ending in .a are removed. Every other file in the app's private files
                // directory is kept and logged.
                if(files[i].getName().endsWith(".a")) {
                    try {
                        Logger.error(LOGTAG, "Deleting : " + files[i].getName());
                        // File.delete() reports failure through its boolean result rather than by
                        // throwing. The catch handles thrown exceptions such as SecurityException
                        // and lets the loop go on to the next file.
                        files[i].delete();
                    } catch (Exception e) {
                        Logger.error(LOGTAG, "Exception in deleting : " + files[i].getName());
                    }
                } else {
                    Logger.debug(LOGTAG, "Keeping : " + files[i].getName());
                }
            }
        } else {
            Logger.error(LOGTAG, "Null file names");
        }
        
        // Reached only after every table delete has succeeded, because an earlier SQLException
        // leaves the method before this point.
        KeyCache.keyCache.invalidateAll();
    }
    
    // TOKENS

    public void createToken(TokenData token) throws SQLException {
        
        // The creation time stamped here is the value the expiry purges compare with their cutoff.
        // It replaces any date already set on the object.
        token.setCreateDT(new Date());
        getDbHelper().getTokenDao().create(token);
    }
    
    public void updateTokenData(TokenData token) throws SQLException {
        // ORMLite updates by the entity's ID, so the token must already be stored and carry its
        // generated ID.
        getDbHelper().getTokenDao().update(token);
    }
    
    public List<TokenData> getAllTokenData() throws SQLException {
        // Returns every token of every issuer and card, with no filter or ordering.
        return getDbHelper().getTokenDao().queryForAll();
    }
    
    /**
     * Removes all tokens of one card in a single DELETE. Token rows keep the card ID in the
     * cardOID column, while card rows use cardID.
     */
    public void deleteAllTokens(String issuerID, String cardId) throws SQLException {

        Logger.error(LOGTAG, "Deleting all tokens for issuer " + issuerID + " card Id " + cardId);
        
        // The issuer ID is part of the filter, so a card ID shared by two issuers only loses the
        // tokens of the issuer passed in.
        DeleteBuilder<TokenData, Long> deleteBuilder = getDbHelper().getTokenDao().deleteBuilder();
        deleteBuilder.where().eq("cardOID", cardId).and().eq("issuerID", issuerID);
        
        deleteBuilder.delete();

        
    }
    
    /**
     * A null argument is ignored. The delete goes through the singleton's helper, so initialise()
     * must have run even when this is called on a separately built instance. ORMLite deletes the
     * row by the entity's ID.
     */
    public void deleteToken(TokenData tokenData) throws SQLException, DBNotInitialisedException {
        
        if(tokenData == null) {
            return;
        }
        
        getInstance().getDbHelper().getTokenDao().delete(tokenData);
    }
    
    /**
     * Works like deleteToken, but against the NOF token table and again through the singleton.
     */
    public void deleteNOFToken(NOFTokenData tokenData) throws SQLException, DBNotInitialisedException {
        
        if(tokenData == null) {
            return;
        }
        
        getInstance().getDbHelper().getNOFTokenDao().delete(tokenData);
    }
    
    /**
     * Sorting by id in ascending order makes queryForFirst return the card's token with the lowest
     * id. The result is null when the card has no tokens.
     */
    public TokenData getTokenData(String issuerID, String cardId) throws SQLException {
        
        QueryBuilder<TokenData, Long> queryBuilder = getDbHelper().getTokenDao().queryBuilder();
        Where<TokenData, Long> where = queryBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerID);
        
        // Without this ordering, which matching row comes first would be up to the database. With
        // it, repeated calls return the same token until that token is deleted.
        queryBuilder.orderBy("id", true);
        PreparedQuery<TokenData> preparedQuery = queryBuilder.prepare();
        
        return getDbHelper().getTokenDao().queryForFirst(preparedQuery);
        
    }  
    
    /**
     * Also narrows the lookup to one token ID. The id ordering only decides the result when
     * several rows share all three values.
     */
    public TokenData getTokenData(String issuerID, String cardId, String tokenID) throws SQLException {
        
        QueryBuilder<TokenData, Long> queryBuilder = getDbHelper().getTokenDao().queryBuilder();
        Where<TokenData, Long> where = queryBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerID).and().eq("tokenID", tokenID);
        
        queryBuilder.orderBy("id", true);
        PreparedQuery<TokenData> preparedQuery = queryBuilder.prepare();
        
        return getDbHelper().getTokenDao().queryForFirst(preparedQuery);
        
    }
    
    
    /**
     * Deletes the card's tokens whose createDt is earlier than now minus ttlMins minutes. For
     * example, ttlMins 30 sets the cutoff 1,800,000 ms before the current time, so a token stamped
     * 31 minutes ago is removed and one stamped 29 minutes ago stays.
     */
    public void purgeExpiredToken(String issuerId, String cardId, String tokenId, int ttlMins) throws SQLException {
        
        Logger.debug(LOGTAG, "Purging tokens more than  " + ttlMins + " min");
        
        Date date = new Date(System.currentTimeMillis() - ttlMins * 60 * 1000);
        
        SimpleDateFormat d = new SimpleDateFormat("dd/MMM/yy HH:mm:ss");
        
        PreparedQuery<TokenData> findQuery = getDbHelper().getTokenDao().queryBuilder().prepare();
        List<TokenData> listResults = getDbHelper().getTokenDao().query(findQuery);
        
        DeleteBuilder<TokenData, Long> deleteBuilder = getDbHelper().getTokenDao().deleteBuilder();
        Where<TokenData, Long> where = deleteBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerId).and().lt("createDt", date);
        
        // delete() returns the number of rows removed, and that number is only logged.
        int itemsDeleted = deleteBuilder.delete();
        Logger.debug(LOGTAG, "Number of tokens deleted : " + itemsDeleted);
        
    }
    
    /**
     * Counts by loading every matching row and taking the list size rather than issuing a COUNT
     * query, so the work grows with the number of tokens. Returns 0 when nothing matches.
     */
    public int getTokenCount(String issuerID, String cardId) throws SQLException {
        
        QueryBuilder<TokenData, Long> queryBuilder = getDbHelper().getTokenDao().queryBuilder();
        Where<TokenData, Long> where = queryBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerID);
        
        List<TokenData> findQuery = getDbHelper().getTokenDao().query(where.prepare());
        
        if(findQuery == null) {
            return 0;
        }
        
        return findQuery.size();
        
    }
    
    /**
     * Counts the card's tokens by issuer and card the same way getTokenCount does.
     * getNumberOfKeysToDownload subtracts this figure from the card's per-download allowance.
     */
    public int getNoOfKeys(String issuerID, String cardId, String dummy) throws SQLException {
        
        QueryBuilder<TokenData, Long> queryBuilder = getDbHelper().getTokenDao().queryBuilder();
        Where<TokenData, Long> where = queryBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerID);
        
        List<TokenData> findQuery = getDbHelper().getTokenDao().query(where.prepare());
        
        if(findQuery == null) {
            return 0;
        }
        
        return findQuery.size();
        
    }
    
    
    
    // CARDS
    
    public void createCard(CardData cardData) throws SQLException {
        Logger.debug(LOGTAG, "In createCard : " + cardData.getIssuerID() + " - " + cardData.getCardID() + " - " + cardData.getTokenID());
        // The exception is logged and then rethrown unchanged, so callers still see the failed
        // insert.
        try {
            getDbHelper().getCardDao().create(cardData);
        } catch (SQLException e) {
            Logger.error(LOGTAG, "Create card exception + " + e.getMessage());
            throw e;
        }
    }


    /**
     * Loads the matching cards and deletes each one by entity, unlike deleteAllTokens, which uses
     * one DELETE. If a delete fails part way, the remaining cards stay in place.
     */
    public void deleteAllCard(String issuerID, String cardId) throws SQLException {
        
       List<CardData> cardDataList = getDbHelper().getCardDao().query(
                    getDbHelper().getCardDao().queryBuilder().where().
                    eq("cardID", cardId).and().
                    eq("issuerID", issuerID).prepare());
       
       if(cardDataList != null) {
           Iterator<CardData> cardListIterator = cardDataList.iterator();
           while(cardListIterator.hasNext()) {
               CardData cardData = cardListIterator.next();
               getDbHelper().getCardDao().delete(cardData);
           } 
       }
        
    }
    
    /**
     * Updates by the entity's ID, so only a card that has already been stored and carries its ID
     * is changed.
     */
    public void updateCardData(CardData cardData) throws SQLException {
        getDbHelper().getCardDao().update(cardData);
    }
    
    /**
     * Turns an action into a stored state. delete removes the tokens first and then every card row
     * of that issuer and card. suspend removes the tokens and writes cardState 'suspended'. resume
     * writes 'active' and keeps the tokens. Any other action returns without a change. For
     * example, suspend on a card holding four tokens leaves it with no tokens and its rows marked
     * suspended.
     */
    public void updateCardStatus(CardAction cardAction, String issuerID, String cardId) throws SQLException {
        
        if(cardAction == CardAction.delete) {
            deleteAllTokens(issuerID, cardId);
            deleteAllCard(issuerID, cardId);
            
        } else {
            
            String cardStatus = null;
            
            if(cardAction == CardAction.suspend) { 
                cardStatus = "suspended";
                deleteAllTokens(issuerID, cardId);
            } else if (cardAction == CardAction.resume) {
                cardStatus = "active";
            } else {
                return;
            }
            
            // One UPDATE sets cardState on every card row with that issuer and card ID, whatever
            // its token ID.
            UpdateBuilder<CardData, Long> updateBuilder = getDbHelper().getCardDao().updateBuilder();
            updateBuilder.updateColumnValue("cardState", cardStatus);
            updateBuilder.where().eq("cardID", cardId).and().eq("issuerID", issuerID);
            updateBuilder.update();
            
        }
        
    }

    /**
     * Returns the default card stored in the system parameters, or null if none is set or it cannot be read.
     * @return
     */
    public CardData getActiveCard() {
        try {
            //Return the default card
            String[] defaultCard = SystemParam.getDefaultCard();
            // The default card is expected as three values, in the order issuer ID, card ID, token
            // ID. An array of any other length means there is no usable default and gives null.
            if (defaultCard.length != 3){
                return null;
            }
            // Goes through getInstance(), so an uninitialised singleton also gives null through
            // the catch below, just as an SQL error does.
            return getInstance().getCard(defaultCard[0],defaultCard[1],defaultCard[2]);
        } catch (SQLException | DBNotInitialisedException e) {
            return null;
        }   
    }

    /**
     * No NOF default is stored. The first non-null NOF card in query order is treated as active,
     * and an SQL error gives null.
     */
    public NOFCardData getActiveNOFCard() {
        try {
            //Return the first NOF card
            return getFirstNOFCard();
        } catch (SQLException e) {
            return null;
        }   
    }
    
    /**
     * Returns <code>CardData</code> of specific issuer, card ID and token ID.
     * @param issuerID Given issuer ID.
     * @param cardID Given card ID.
     * @param tokenID Given token ID.
     * @return <code>CardData</code> of specific issuer, card ID and token ID.
     * @throws SQLException If fail to get card data.
     */
    public CardData getCard(String issuerID, String cardID, String tokenID) throws SQLException{
        // queryForFirst returns null when nothing matches. No ordering is set, so when several
        // rows match, the database decides which one comes back.
        return getDbHelper().getCardDao().queryForFirst(getDbHelper().getCardDao().queryBuilder().where().
                eq("cardID", cardID).and().
                eq("issuerID", issuerID).and().
                eq("tokenID", tokenID).prepare());
    }
    
    /**
     * Returns <code>CardData</code> of specific issuer and card ID.
     * @param issuerID Given issuer ID.
     * @param cardID Given card ID.
     * @return <code>CardData</code> of specific issuer and card ID.
     * @throws SQLException If fail to get card data.
     */
    public CardData getCard(String issuerID, String cardID) throws SQLException{
        // Without a token ID, any of the card's rows can match, and with no ordering the returned
        // row is whichever the database yields first.
        return getDbHelper().getCardDao().queryForFirst(getDbHelper().getCardDao().queryBuilder().where().
                eq("cardID", cardID).and().
                eq("issuerID", issuerID).prepare());
    }
    
    /**
     * Loads the matching rows and checks that there is at least one. An empty result gives false.
     */
    public boolean hasCard(String issuerID, String cardId) throws SQLException {
        
        List<CardData> cardDataList = getDbHelper().getCardDao().query(
                    getDbHelper().getCardDao().queryBuilder().where().
                    eq("cardID", cardId).and().
                    eq("issuerID", issuerID).prepare());
         
         return cardDataList != null && cardDataList.size() > 0;
         
    }
    
    /**
     * Returns <code>NOFCardData</code> of specific nof card ID. 
     * This method should be invoked for functionality like sales 
     * that does not have issuer & card ID values present in the call.
     * @param nofCardID Given nof card ID.
     * @return <code>NOFCardData</code> of specific nof card ID.
     * @throws SQLException If fail to get card data.
     */
    public NOFCardData getNOFCardByNOFID(String nofCardID) throws SQLException{
        // Matches on the nof_card_id column, so only the NOF card ID is needed, with no issuer.
        return getDbHelper().getNOFCardDao().queryForFirst(getDbHelper().getNOFCardDao().queryBuilder().where().
                eq("nof_card_id", nofCardID).prepare());
    }
    
    /**
     * Returns the amount stored on the matching card row, or 0 when no row matches, so a missing
     * card and a zero amount look the same to the caller.
     */
    public long getCummulativeAmount(String issuerID, String cardId, String tokenID) throws SQLException {
       CardData cardData = getDbHelper().getCardDao().queryForFirst(
                    getDbHelper().getCardDao().queryBuilder().where().
                    eq("cardID", cardId).and().
                    eq("issuerID", issuerID).and().
                    eq("tokenID", tokenID).prepare());
       
       if(cardData == null) {
           return 0;
       }
       
       return cardData.getCummulativeAmount();
    }
    
    /**
     * Returns every card of every issuer, unfiltered.
     */
    public List<CardData> getAllCardData() throws SQLException {
        return getDbHelper().getCardDao().queryForAll();
    }
    
    /**
     * Returns the same rows as getAllCardData, copied into a new ArrayList that the caller may
     * change.
     */
    public ArrayList<CardData> getAllCards() throws SQLException {

        PreparedQuery<CardData> findQuery = getDbHelper().getCardDao().queryBuilder().prepare();
        List<CardData> listResults = getDbHelper().getCardDao().query(findQuery);
        
        return  new ArrayList<CardData>(listResults);
    }

    
    // TRANSACTION LOGS
    
    public void saveTransactionData(TransactionData transactionData) throws DBNotInitialisedException, SQLException {
        // Inserts through the singleton's helper rather than this instance's helper, so
        // initialise() must have run.
        getInstance().getDbHelper().getTransactionDao().create(transactionData);
    }
    
    /**
     * The filter is the card ID alone, so every transaction row of that card is set to uploaded =
     * 1, not only the row passed in.
     */
    public void updateTransactionToUploaded(TransactionData transactionData) throws SQLException {
        
        UpdateBuilder<TransactionData, Long> updateBuilder = getDbHelper().getTransactionDao().updateBuilder();
        updateBuilder.updateColumnValue("uploaded", 1);
        updateBuilder.where().eq("cardID", transactionData.getCardID());
        
        updateBuilder.update();
        
    }
    
    /**
     * Rows with uploaded = 0 are those not yet flagged by updateTransactionToUploaded. The result
     * is copied into a new ArrayList.
     */
    public ArrayList<TransactionData> getTransactionToUpload() throws SQLException {

        PreparedQuery<TransactionData> findQuery =
                getDbHelper().getTransactionDao().queryBuilder().where().eq("uploaded", 0).prepare();
        List<TransactionData> listResults = getDbHelper().getTransactionDao().query(findQuery);
        
        return  new ArrayList<TransactionData>(listResults);
    }
    
    public void deleteAllTransactions(String issuerId, String cardId) throws SQLException {
        // Unless both IDs are non-empty, the method deletes nothing instead of running a DELETE on
        // a null or empty value.
        if (issuerId == null || issuerId.isEmpty() || cardId == null || cardId.isEmpty()) {
            return;
        }
        DeleteBuilder<TransactionData, Long> deleteBuilder = getDbHelper().getTransactionDao().deleteBuilder();
        deleteBuilder.where().eq("issuerId", issuerId).and().eq("cardID", cardId);
        deleteBuilder.delete();
    }
    
 // Truncate old transaction
    public void truncateTransactionTable(long transactionMaxNum) throws SQLException{
        
        // Keeps at most transactionMaxNum transactions for each issuer and card pair. This first
        // query reads only the distinct issuerId and cardID combinations, so each returned object
        // carries just those two fields and serves as a key for the loop.
        List<TransactionData> allTransactionData = getDbHelper().getTransactionDao().query(getDbHelper().getTransactionDao().queryBuilder().distinct().
                selectColumns("issuerId", "cardID").prepare());
        
        if (allTransactionData != null) {
            for (int i = 0; i < allTransactionData.size(); i++) {
                TransactionData transactionData = allTransactionData.get(i);
                if (transactionData != null) {
                    String issuerId = transactionData.getIssuerID();
                    String cardId = transactionData.getCardID();
                    // get the issuer id and card id combination
                    if (issuerId == null || issuerId.isEmpty() || cardId == null || cardId.isEmpty()) {
                        continue;
                    }
                    
                    QueryBuilder<TransactionData, Long> builder = getDbHelper().getTransactionDao().queryBuilder();
                    builder.where().eq("issuerId", issuerId).and().eq("cardID", cardId);
                    // Ascending ID order puts the oldest rows first, so the first size minus
                    // transactionMaxNum entries are the ones to drop.
                    PreparedQuery<TransactionData> query = builder.orderBy("ID", true).prepare();
                    ArrayList<TransactionData> result = (ArrayList<TransactionData>) getDbHelper().getTransactionDao().query(query);
                    // A pair already at or under the limit is skipped. For example, 3 rows with a
                    // limit of 5 need no work.
                    if(result == null || result.isEmpty() ||
                            result.size() <= transactionMaxNum){
                        continue;
                    }
                    long minPrimaryKey = -1;
                    long maxPrimaryKey = -1;
                    // Tracks the smallest and largest ID among the rows to drop. With a limit of 3
                    // and IDs 10, 11, 12, 13, 14 there are two rows to drop, so the loop sees 10
                    // and 11 and ends with min 10 and max 11.
                    for(int j=0;j<result.size()-transactionMaxNum;j++){
                        try{
                            TransactionData data = result.get(j);
                            long primaryKey = data.getId();
                            if(j==0){
                                minPrimaryKey = data.getId();
                                maxPrimaryKey = data.getId();
                            }else{
                                if(minPrimaryKey>primaryKey){
                                    minPrimaryKey = primaryKey; 
                                }
                                if(maxPrimaryKey<primaryKey){
                                    maxPrimaryKey = primaryKey; 
                                }
                            }
                        }catch(Exception e){
                            continue;
                        }
                    }

                    // The delete repeats the issuer and card filter, so rows of other pairs whose
                    // IDs fall between min and max are not touched. In the example above it
                    // removes IDs 10 and 11 and keeps 12 to 14.
                    if(minPrimaryKey>-1 && maxPrimaryKey>-1 && minPrimaryKey<maxPrimaryKey){
                        DeleteBuilder<TransactionData, Long> b = getDbHelper().getTransactionDao().deleteBuilder();
                        b.where().eq("issuerId", issuerId).and().
                        eq("cardID", cardId).and().
                        ge("ID", minPrimaryKey).and().le("ID", maxPrimaryKey);
                        b.delete();
                    }
                }
            }
        }
    }

    
    // Cache Card Data
    /**
     * Returns <code>CacheCardData</code> of specific card ID.
     * @param cardID Given card ID.
     * @return <code>CacheCardData</code> of specific card ID.
     * @throws SQLException If there are errors while reading data.
     */
    public final CacheCardData getCachedCardData(String cardID) throws SQLException{
        // A null or empty card ID returns null without a query. The lookup uses the card ID alone,
        // so when several issuers have cached the same card ID, the first row returned is the one
        // given back.
        if(cardID == null || cardID.isEmpty()){
            return null;
        }
        List<CacheCardData> cacheCardDataList = getDbHelper().getCacheCardDao().query(getDbHelper().getCacheCardDao().queryBuilder().where().
                eq("cardID", cardID).prepare());
        
        if(cacheCardDataList != null && !cacheCardDataList.isEmpty()){
            return cacheCardDataList.get(0);
        }
        return null;
    }
    /**
     * Deletes <code>CacheCardData</code> object.
     * @param cacheCardData Given <code>CacheCardData</code> object.
     * @throws SQLException If there are errors while deleting data.
     */
    public final void deleteCacheCardData(CacheCardData cacheCardData) throws SQLException{
        if (cacheCardData == null){
            return;
        }
        // Removes every cached row for the object's issuer and card, not only the object's own
        // row. That is what lets saveCacheCardData replace an entry.
        DeleteBuilder<CacheCardData, Long>  db = getDbHelper().getCacheCardDao().deleteBuilder();
        db.where().eq("issuerID", cacheCardData.getIssuerID()).and().eq("cardID", cacheCardData.getCardID());
        db.delete();
    }
    /**
     * Truncates the data of cached-card table.
     * @throws DBNotInitialisedException If the DB has not been initialised.
     * @throws SQLException If there are errors while deleting data.
     */
    public final void purgeCacheCardData() throws DBNotInitialisedException, SQLException{
        
        // Uses the singleton's helper, so initialise() must have run.
        getInstance().getDbHelper().getCacheCardDao().deleteBuilder().delete();
    }
    /**
     * Saves the given <code>CacheCardData</code>, replacing any existing entry for the same issuer and card.
     * @param cacheCardData
     * @throws SQLException
     * @throws DBNotInitialisedException
     */
    public final void saveCacheCardData(CacheCardData cacheCardData) throws SQLException, DBNotInitialisedException{
        if (cacheCardData == null){
            return;
        }
        // Deleting and then creating keeps at most one cached row per issuer and card. The two
        // steps are not wrapped together, so if the create fails, the pair is left with no cached
        // row.
        deleteCacheCardData(cacheCardData);
        getInstance().getDbHelper().getCacheCardDao().create(cacheCardData);
    }
    
    /**
     * Replaces the issuer's key: any existing rows for issuer_id are deleted first, then a single
     * new row holding modulus and exponent is inserted, so after a successful call one key remains
     * per issuer. SQL errors are logged and not rethrown.
     */
    public boolean savePublicKey(String issuerID, String modulus, String exponent) {
        
        try {
            DeleteBuilder<PublicKeyData, Long> pkDeleteBuilder = getDbHelper().getPublicKeyDao().deleteBuilder();
            pkDeleteBuilder.where().eq("issuer_id", issuerID);
            pkDeleteBuilder.delete();
            
            //save new one
            PublicKeyData pkData = new PublicKeyData();
            pkData.setIssuerID(issuerID);
            pkData.setExponent(exponent);
            pkData.setModulus(modulus);
            
            getDbHelper().getPublicKeyDao().create(pkData);
            
            return true;
    
        } catch (SQLException e) {
            Logger.error(LOGTAG, "SQL error " + e.getMessage());
        }
        
        return true; 
        
    }
    
    /**
     * Returns the issuer's key row, or null when there is none or the query fails. A failure is
     * only logged.
     */
    public PublicKeyData getPublicKeyData(String issuerID) {
        
        try {
            return (PublicKeyData) getDbHelper().getPublicKeyDao().queryForFirst(
                    getDbHelper().getPublicKeyDao().queryBuilder().where().
                    eq("issuer_id", issuerID).prepare());
        } catch (SQLException e) {
            Logger.error(LOGTAG, "Exception in getting public key data for " + issuerID);
        }
        return null;
    }
    
    // NOF
    public List<NOFCardData> getAllNOFCardData() throws SQLException {
        // Returns every NOF card of every issuer, with no filter or ordering.
        return getDbHelper().getNOFCardDao().queryForAll();
    }
    
    /**
     * Copies the rows into a new ArrayList. getFirstNOFCard scans this list.
     */
    public ArrayList<NOFCardData> getAllNOFCards() throws SQLException {

        PreparedQuery<NOFCardData> findQuery = getDbHelper().getNOFCardDao().queryBuilder().prepare();
        List<NOFCardData> listResults = getDbHelper().getNOFCardDao().query(findQuery);
        
        return  new ArrayList<NOFCardData>(listResults);
    }
    
    /**
     * Returns <code>NOFCardData</code> of specific issuer and card ID.
     * @param issuerID Given issuer ID.
     * @param cardID Given card ID.
     * @return <code>NOFCardData</code> of specific issuer and card ID.
     * @throws SQLException If fail to get card data.
     */
    public NOFCardData getNOFCard(String issuerID, String cardID) throws SQLException{
        // The cardID column of a NOF card holds its NOF card ID, because createNOFCard copies the
        // ID there before the insert. Callers therefore pass that ID as cardID.
        return getDbHelper().getNOFCardDao().queryForFirst(getDbHelper().getNOFCardDao().queryBuilder().where().
                eq("cardID", cardID).and().
                eq("issuerID", issuerID).prepare());
    }
    
    /**
     * Adds the token ID to the issuer and card match. getNumberOfNOFKeysToDownload uses this form
     * to find the card whose allowance and TTL apply.
     */
    public NOFCardData getNOFCard(String issuerID, String cardID, String tokenID) throws SQLException{
        return getDbHelper().getNOFCardDao().queryForFirst(getDbHelper().getNOFCardDao().queryBuilder().where().
                eq("cardID", cardID).and().
                eq("issuerID", issuerID).and().
                eq("tokenID", tokenID).prepare());
    }
    
    /**
     * Scans the full NOF card list and returns the first non-null entry, or null if the table is
     * empty. The query has no ordering, so 'first' means the database's return order.
     */
    public NOFCardData getFirstNOFCard() throws SQLException {
        
        ArrayList<NOFCardData> allNOFCards = getAllNOFCards();
        if (allNOFCards == null) {
            return null;
        }
        NOFCardData nofCard = null;
        for (NOFCardData temp : allNOFCards) {
            if (temp != null) {
                nofCard = temp;
                break;
            }
        }

        return nofCard;
        
    }
    
    /**
     * Returns <code>NOFCardData</code> of a specific NOF card.
     * @param cardID The NOF card ID to query <code>NOFCardData</code> object with.
     * @return <code>NOFCardData</code> of a specific NOF card.
     * @throws SQLException If fail to get card data.
     */
    public NOFCardData getNOFCard(String cardID) throws SQLException{
        // Same lookup as getNOFCardByNOFID, matching the nof_card_id column only.
        return getDbHelper().getNOFCardDao().queryForFirst(getDbHelper().getNOFCardDao().queryBuilder().where().
                eq("nof_card_id", cardID).prepare());
    }
    
    
    /**
     * Loads the matching NOF rows and checks that there is at least one. An empty result gives
     * false.
     */
    public boolean hasNOFCard(String issuerID, String cardId) throws SQLException {
        

        List<NOFCardData> cardDataList = getDbHelper().getNOFCardDao().query(
                    getDbHelper().getNOFCardDao().queryBuilder().where().
                    eq("cardID", cardId).and().
                    eq("issuerID", issuerID).prepare());
         
         return cardDataList != null && cardDataList.size() > 0;
         
    }
    
    /**
     * The NOF row is held in a CardData variable, which compiles because NOFCardData is a subtype
     * of CardData. Returns 0 when no row matches.
     */
    public long getNOFCummulativeAmount(String issuerID, String cardId, String tokenID) throws SQLException {
        CardData cardData = getDbHelper().getNOFCardDao().queryForFirst(
                    getDbHelper().getNOFCardDao().queryBuilder().where().
                    eq("cardID", cardId).and().
                    eq("issuerID", issuerID).and().
                    eq("tokenID", tokenID).prepare());
       
       if(cardData == null) {
           return 0;
       }
       
       return cardData.getCummulativeAmount();
    }
    
    /**
     * The ascending id order makes queryForFirst return the card's NOF token with the lowest id,
     * or null when there is none.
     */
    public NOFTokenData getNOFTokenData(String issuerID, String cardId) throws SQLException {
        
        QueryBuilder<NOFTokenData, Long> queryBuilder = getDbHelper().getNOFTokenDao().queryBuilder();
        Where<NOFTokenData, Long> where = queryBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerID);
        
        queryBuilder.orderBy("id", true);
        PreparedQuery<NOFTokenData> preparedQuery = queryBuilder.prepare();
        
        return getDbHelper().getNOFTokenDao().queryForFirst(preparedQuery);
        
    }
    
    /**
     * Also narrows the match to one token ID. The id ordering only decides the result among rows
     * that share all three values.
     */
    public NOFTokenData getNOFTokenData(String issuerID, String cardId, String tokenID) throws SQLException {
        
        QueryBuilder<NOFTokenData, Long> queryBuilder = getDbHelper().getNOFTokenDao().queryBuilder();
        Where<NOFTokenData, Long> where = queryBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerID).and().eq("tokenID", tokenID);
        
        queryBuilder.orderBy("id", true);
        PreparedQuery<NOFTokenData> preparedQuery = queryBuilder.prepare();
        
        return getDbHelper().getNOFTokenDao().queryForFirst(preparedQuery);
        
    }
    
    /**
     * The creation time stamped here is what purgeExpiredNOFToken compares with its cutoff. It
     * replaces any date already on the object.
     */
    public void createNOFToken(NOFTokenData token) throws SQLException {
        
        token.setCreateDT(new Date());
        getDbHelper().getNOFTokenDao().create(token);
    }
    
    /**
     * Updates by the entity's ID, so the token must already have been stored.
     */
    public void updateNOFTokenData(NOFTokenData token) throws SQLException {
        getDbHelper().getNOFTokenDao().update(token);
    }
    
    /**
     * Returns every NOF token of every issuer and card.
     */
    public List<NOFTokenData> getAllNOFTokenData() throws SQLException {
        return getDbHelper().getNOFTokenDao().queryForAll();
    }
    
    /**
     * Copies the NOF card ID into cardID before the insert, so lookups, status updates and deletes
     * that filter on cardID find this row by its NOF card ID. The object passed in is changed in
     * place.
     */
    public void createNOFCard(NOFCardData cardData) throws SQLException {
        
        cardData.setCardID(cardData.getNofCardID());
        Logger.debug(LOGTAG, "In createCard : " + cardData.getIssuerID() + " - " + cardData.getNofCardID() + " - " + cardData.getTokenID());
        try {
            getDbHelper().getNOFCardDao().create(cardData);
        } catch (SQLException e) {
            Logger.error(LOGTAG, "Create card exception + " + e.getMessage());
            throw e;
        }
    }
    
    /**
     * Removes all NOF tokens of one card in a single DELETE, matching the card ID in the cardOID
     * column.
     */
    public void deleteAllNOFTokens(String issuerID, String cardId) throws SQLException {

        Logger.error(LOGTAG, "Deleting all tokens for issuer " + issuerID + " card Id " + cardId);
        
        DeleteBuilder<NOFTokenData, Long> deleteBuilder = getDbHelper().getNOFTokenDao().deleteBuilder();
        deleteBuilder.where().eq("cardOID", cardId).and().eq("issuerID", issuerID);
        
        deleteBuilder.delete();

        
    }
    
    /**
     * Loads the matching NOF cards and deletes each one by entity. A failure part way leaves the
     * rest in place.
     */
    public void deleteAllNOFCard(String issuerID, String cardId) throws SQLException {
        
       List<NOFCardData> cardDataList = getDbHelper().getNOFCardDao().query(
                    getDbHelper().getNOFCardDao().queryBuilder().where().
                    eq("cardID", cardId).and().
                    eq("issuerID", issuerID).prepare());
       
       if(cardDataList != null) {
           Iterator<NOFCardData> cardListIterator = cardDataList.iterator();
           while(cardListIterator.hasNext()) {
               NOFCardData cardData = cardListIterator.next();
               getDbHelper().getNOFCardDao().delete(cardData);
           } 
       }
        
    }
    

    /**
     * Applies a card action to NOF card rows. delete removes the NOF tokens and then the NOF card
     * rows, suspend writes 'suspended', resume writes 'active', and any other action changes
     * nothing.
     */
    public void updateNOFCardStatus(CardAction cardAction, String issuerID, String cardId) throws SQLException {
        
        if(cardAction == CardAction.delete) {
            deleteAllNOFTokens(issuerID, cardId);
            deleteAllNOFCard(issuerID, cardId);
            
        } else {
            
            String cardStatus = null;
            
            if(cardAction == CardAction.suspend) { 
                cardStatus = "suspended";
                deleteAllTokens(issuerID, cardId);
            } else if (cardAction == CardAction.resume) {
                cardStatus = "active";
            } else {
                return;
            }
            
            // One UPDATE sets cardState on every NOF row with that issuer and card ID, whatever
            // its token ID.
            UpdateBuilder<NOFCardData, Long> updateBuilder = getDbHelper().getNOFCardDao().updateBuilder();
            updateBuilder.updateColumnValue("cardState", cardStatus);
            updateBuilder.where().eq("cardID", cardId).and().eq("issuerID", issuerID);
            updateBuilder.update();
            
        }
        
    }
    
    
    /**
     * Updates by the entity's ID, so the card must already have been stored.
     */
    public void updateNOFCardData(NOFCardData cardData) throws SQLException {
        getDbHelper().getNOFCardDao().update(cardData);
    }
    
    /**
     * Counts the card's NOF tokens by loading the matching rows and taking the list size. Returns
     * 0 when nothing matches.
     */
    public int getNOFTokenCount(String issuerID, String cardId) throws SQLException {
        
        QueryBuilder<NOFTokenData, Long> queryBuilder = getDbHelper().getNOFTokenDao().queryBuilder();
        Where<NOFTokenData, Long> where = queryBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerID);
        
        List<NOFTokenData> findQuery = getDbHelper().getNOFTokenDao().query(where.prepare());
        
        if(findQuery == null) {
            return 0;
        }
        
        return findQuery.size();
        
    }
    
    /**
     * Unlike purgeExpiredToken, this also filters on tokenID, so only tokens of that one token ID
     * older than now minus ttlMins minutes are deleted. For example, ttlMins 60 gives a cutoff
     * 3,600,000 ms back. The number of rows removed is not reported.
     */
    public void purgeExpiredNOFToken(String issuerId, String cardId, String tokenId, int ttlMins) throws SQLException {
        
        Date date = new Date(System.currentTimeMillis() - ttlMins * 60 * 1000);
        
        SimpleDateFormat d = new SimpleDateFormat("dd/MMM/yy HH:mm:ss");
        
        PreparedQuery<NOFTokenData> findQuery = getDbHelper().getNOFTokenDao().queryBuilder().prepare();
        List<NOFTokenData> listResults = getDbHelper().getNOFTokenDao().query(findQuery);
        
        DeleteBuilder<NOFTokenData, Long> deleteBuilder = getDbHelper().getNOFTokenDao().deleteBuilder();
        Where<NOFTokenData, Long> where = deleteBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerId).and().eq("tokenID", tokenId).and()
                .lt("createDt", date);
        
        deleteBuilder.delete();
    }

    // Cache Card Data
    /**
     * Returns <code>NOFCacheCardData</code> of specific card ID.
     * @param cardID Given card ID.
     * @return <code>NOFCacheCardData</code> of specific card ID.
     * @throws SQLException If there are errors while reading data.
     */
    public final NOFCacheCardData getNOFCachedCardDataByCardID(String cardID) throws SQLException{
        // A null or empty card ID returns null without a query. If several cached rows share the
        // card ID, the first row returned is the one given back.
        if(cardID == null || cardID.isEmpty()){
            return null;
        }
        List<NOFCacheCardData> cacheCardDataList = getDbHelper().getNOFCacheCardDao().query(getDbHelper().getNOFCacheCardDao().queryBuilder().where().
                eq("cardID", cardID).prepare());
        
        if(cacheCardDataList != null && !cacheCardDataList.isEmpty()){
            return cacheCardDataList.get(0);
        }
        return null;
    }
    
    /**
     * Returns <code>NOFCacheCardData</code> of specific NOF card ID.
     * @param nofCardID Given NOF card ID.
     * @return <code>NOFCacheCardData</code> of specific NOF card ID.
     * @throws SQLException If there are errors while reading data.
     */
    public final NOFCacheCardData getNOFCachedCardDataByNofCardID(String nofCardID) throws SQLException{
        // Same as the card ID lookup, but matches the nofCardID column.
        if(nofCardID == null || nofCardID.isEmpty()){
            return null;
        }
        List<NOFCacheCardData> cacheCardDataList = getDbHelper().getNOFCacheCardDao().query(getDbHelper().getNOFCacheCardDao().queryBuilder().where().
                eq("nofCardID", nofCardID).prepare());
        
        if(cacheCardDataList != null && !cacheCardDataList.isEmpty()){
            return cacheCardDataList.get(0);
        }
        return null;
    }
    
    /**
     * Deletes <code>NOFCacheCardData</code> object.
     * @param cacheCardData Given <code>NOFCacheCardData</code> object.
     * @throws SQLException If there are errors while deleting data.
     */
    public final void deleteNOFCacheCardData(NOFCacheCardData cacheCardData) throws SQLException{
        if (cacheCardData == null){
            return;
        }
        // Removes every cached NOF row for the object's issuer and card, which is what lets
        // saveNOFCacheCardData replace an entry.
        DeleteBuilder<NOFCacheCardData, Long>  db = getDbHelper().getNOFCacheCardDao().deleteBuilder();
        db.where().eq("issuerID", cacheCardData.getIssuerID()).and().eq("cardID", cacheCardData.getCardID());
        db.delete();
    }
    
    /**
     * Truncates the data of NOF cached-card table.
     * @throws DBNotInitialisedException If the DB has not been initialised.
     * @throws SQLException If there are errors while deleting data.
     */
    public final void purgeNOFCacheCardData() throws DBNotInitialisedException, SQLException{
        
        // Uses the singleton's helper, so initialise() must have run.
        getInstance().getDbHelper().getNOFCacheCardDao().deleteBuilder().delete();
    }
    /**
     * Saves the given <code>NOFCacheCardData</code>, replacing any existing entry for the same issuer and card.
     * @param cacheCardData
     * @throws SQLException
     * @throws DBNotInitialisedException
     */
    public final void saveNOFCacheCardData(NOFCacheCardData cacheCardData) throws SQLException, DBNotInitialisedException{
        if (cacheCardData == null){
            return;
        }
        // Deleting and then creating keeps at most one cached NOF row per issuer and card. If the
        // create fails, the pair is left with none.
        deleteNOFCacheCardData(cacheCardData);
        getInstance().getDbHelper().getNOFCacheCardDao().create(cacheCardData);
    }
    
    public void saveNOFTransactionData(NofTransactionData nofTransactionData) throws DBNotInitialisedException, SQLException {
        // Inserts through the singleton's helper, so initialise() must have run.
        getInstance().getDbHelper().getNOFTransactionDao().create(nofTransactionData);
    }
    
    public void deleteAllNOFTransactions(String issuerId, String cardId) throws SQLException {
        // Unless both IDs are non-empty, the method deletes nothing instead of running a DELETE on
        // a null or empty value.
        if (issuerId == null || issuerId.isEmpty() || cardId == null || cardId.isEmpty()) {
            return;
        }
        DeleteBuilder<NofTransactionData, Long> deleteBuilder = getDbHelper().getNOFTransactionDao().deleteBuilder();
        deleteBuilder.where().eq("issuerId", issuerId).and().eq("cardID", cardId);
        deleteBuilder.delete();
    }
    
    
    /**
     * A positive count keeps only the newest rows by sorting on ID in descending order with LIMIT
     * n. Zero or a negative count returns all of the pair's rows, newest first. For example, n = 5
     * on a card with 12 rows returns its five highest IDs.
     */
    private ArrayList<NofTransactionData> getAllNOFTransactionData(String issuerId, String cardId, int noOfTransactionsToFetch) throws DBNotInitialisedException, SQLException {
        
        PreparedQuery<NofTransactionData> preparedQuery;
        
        if(noOfTransactionsToFetch > 0) {
            QueryBuilder<NofTransactionData, Long> builder = getDbHelper().getNOFTransactionDao().queryBuilder();
            
            builder.where().eq("issuerId", issuerId).and().eq("cardID", cardId);
            preparedQuery = builder.orderBy("ID", false).limit((long) noOfTransactionsToFetch).prepare();
        } else {
            QueryBuilder<NofTransactionData, Long> builder = getDbHelper().getNOFTransactionDao().queryBuilder();
            builder.where().eq("issuerId", issuerId).and().eq("cardID", cardId);
            preparedQuery = builder.orderBy("ID", false).prepare();
        }
        return (ArrayList<NofTransactionData>) getDbHelper().getNOFTransactionDao().query(preparedQuery);
    }
    
    /**
     * Same as the overload above, but filtered by card ID alone, so rows of every issuer that
     * share the card ID are included.
     */
    private ArrayList<NofTransactionData> getAllNOFTransactionData(String cardId, int noOfTransactionsToFetch) throws DBNotInitialisedException, SQLException {
        
        PreparedQuery<NofTransactionData> preparedQuery;
        
        if(noOfTransactionsToFetch > 0) {
            QueryBuilder<NofTransactionData, Long> builder = getDbHelper().getNOFTransactionDao().queryBuilder();
            
            builder.where().eq("cardID", cardId);
            preparedQuery = builder.orderBy("ID", false).limit((long) noOfTransactionsToFetch).prepare();
        } else {
            QueryBuilder<NofTransactionData, Long> builder = getDbHelper().getNOFTransactionDao().queryBuilder();
            builder.where().eq("cardID", cardId);
            preparedQuery = builder.orderBy("ID", false).prepare();
        }
        return (ArrayList<NofTransactionData>) getDbHelper().getNOFTransactionDao().query(preparedQuery);
    }
    
    
    /**
     * Reads across all cards, newest first, limited to n rows when n is positive, and wraps each
     * row in a NofTransaction. Returns an empty list, never null, when there are no rows.
     */
    public ArrayList<NofTransaction> getAllNOFTransactions(int noOfTransactionsToFetch) throws DBNotInitialisedException, SQLException {
        
        List<NofTransactionData> transactionDataList;
        
        if(noOfTransactionsToFetch > 0) {
            transactionDataList= getDbHelper().getNOFTransactionDao().query(
                getDbHelper().getNOFTransactionDao().queryBuilder().orderBy("ID", false).limit((long) noOfTransactionsToFetch).prepare());
        } else {
            transactionDataList= getDbHelper().getNOFTransactionDao().query(
                getDbHelper().getNOFTransactionDao().queryBuilder().orderBy("ID", false).prepare());
        }
        
        ArrayList<NofTransaction> allTransactions = new ArrayList<>();
        
        if(transactionDataList != null && !transactionDataList.isEmpty()) {
            
            Iterator<NofTransactionData> iterator = transactionDataList.iterator();

            
            while(iterator.hasNext()) {
                
                allTransactions.add(new NofTransaction(iterator.next()));
                
            }
        }
        
        return  allTransactions;
    }
    
    /**
     * The card-scoped form: rows come from getAllNOFTransactionData, already newest first and
     * limited, and each is wrapped in a NofTransaction. The result is empty, never null, when
     * nothing matches.
     */
    public ArrayList<NofTransaction> getAllNOFTransactions(String cardId, int noOfTransactionsToFetch) throws DBNotInitialisedException, SQLException {
        
        List<NofTransactionData> transactionDataList = getAllNOFTransactionData(cardId, noOfTransactionsToFetch);
        
        ArrayList<NofTransaction> allTransactions = new ArrayList<>();
        
        if(transactionDataList != null && !transactionDataList.isEmpty()) {
            
            Iterator<NofTransactionData> iterator = transactionDataList.iterator();
            
            while(iterator.hasNext()) {
                
                allTransactions.add(new NofTransaction(iterator.next()));
                
            }
        }
        
        return  allTransactions;
    }
    
    
    
    /**
     * A positive count keeps the pair's newest rows by sorting on ID in descending order with
     * LIMIT n. Zero or a negative count returns them all, newest first.
     */
    private ArrayList<TransactionData> getAllTransactionData(String issuerId, String cardId, int noOfTransactionsToFetch) throws DBNotInitialisedException, SQLException {
        
        PreparedQuery<TransactionData> preparedQuery;
        
        if(noOfTransactionsToFetch > 0) {
            QueryBuilder<TransactionData, Long> builder = getDbHelper().getTransactionDao().queryBuilder();
            
            builder.where().eq("issuerId", issuerId).and().eq("cardID", cardId);
            preparedQuery = builder.orderBy("ID", false).limit((long) noOfTransactionsToFetch).prepare();
        } else {
            QueryBuilder<TransactionData, Long> builder = getDbHelper().getTransactionDao().queryBuilder();
            builder.where().eq("issuerId", issuerId).and().eq("cardID", cardId);
            preparedQuery = builder.orderBy("ID", false).prepare();
        }
        return (ArrayList<TransactionData>) getDbHelper().getTransactionDao().query(preparedQuery);
    }
    
    /**
     * Filtered by card ID alone, so rows of every issuer that share the card ID are included. The
     * count rule is the same as in the overload above.
     */
    private ArrayList<TransactionData> getAllTransactionData(String cardId, int noOfTransactionsToFetch) throws DBNotInitialisedException, SQLException {
        
        PreparedQuery<TransactionData> preparedQuery;
        
        if(noOfTransactionsToFetch > 0) {
            QueryBuilder<TransactionData, Long> builder = getDbHelper().getTransactionDao().queryBuilder();
            
            builder.where().eq("cardID", cardId);
            preparedQuery = builder.orderBy("ID", false).limit((long) noOfTransactionsToFetch).prepare();
        } else {
            QueryBuilder<TransactionData, Long> builder = getDbHelper().getTransactionDao().queryBuilder();
            builder.where().eq("cardID", cardId);
            preparedQuery = builder.orderBy("ID", false).prepare();
        }
        return (ArrayList<TransactionData>) getDbHelper().getTransactionDao().query(preparedQuery);
    }
    
    
    /**
     * Reads across all cards, newest first, limited to n rows when n is positive, and wraps each
     * row in a Transaction. Returns an empty list, never null, when there are no rows.
     */
    public ArrayList<Transaction> getAllTransactions(int noOfTransactionsToFetch) throws DBNotInitialisedException, SQLException {
        
        List<TransactionData> transactionDataList;
        
        if(noOfTransactionsToFetch > 0) {
            transactionDataList= getDbHelper().getTransactionDao().query(
                getDbHelper().getTransactionDao().queryBuilder().orderBy("ID", false).limit((long) noOfTransactionsToFetch).prepare());
        } else {
            transactionDataList= getDbHelper().getTransactionDao().query(
                getDbHelper().getTransactionDao().queryBuilder().orderBy("ID", false).prepare());
        }
        
        ArrayList<Transaction> allTransactions = new ArrayList<>();
        
        if(transactionDataList != null && !transactionDataList.isEmpty()) {
            
            Iterator<TransactionData> iterator = transactionDataList.iterator();

            
            while(iterator.hasNext()) {
                
                allTransactions.add(new Transaction(iterator.next()));
                
            }
        }
        
        return  allTransactions;
    }
    
    /**
     * The card-scoped form: rows come from getAllTransactionData, newest first and limited, and
     * each is wrapped in a Transaction. The result is empty when nothing matches.
     */
    public ArrayList<Transaction> getAllTransactions(String cardId, int noOfTransactionsToFetch) throws DBNotInitialisedException, SQLException {
        
        List<TransactionData> transactionDataList = getAllTransactionData(cardId, noOfTransactionsToFetch);
        
        ArrayList<Transaction> allTransactions = new ArrayList<>();
        
        if(transactionDataList != null && !transactionDataList.isEmpty()) {
            
            Iterator<TransactionData> iterator = transactionDataList.iterator();
            
            while(iterator.hasNext()) {
                
                allTransactions.add(new Transaction(iterator.next()));
                
            }
        }
        
        return  allTransactions;
    }
    
    
    /**
     * Updates the <code>NofTransactionData</code> rows matching the token ID, issuer ID and ATC
     * of the given <code>NOFSalesNotification</code>.
     * @param updateData Contains the updated notification values.
     * @return true if at least one row was updated, false otherwise.
     */
    public boolean updateNOFSalesNotification (NOFSalesNotification updateData) throws SQLException{
        boolean isNOFTxnUpdated = false;
        
        String issuerId = updateData.getIssuerID();
        String tokenId = updateData.getTokenID();
        String atc = updateData.getATC();
        
        Logger.debug(LOGTAG, "updating sales notification for " + issuerId + ", " + tokenId + ", " + atc);
        
        // All three keys are required because together they select the row to patch. If any of
        // them is missing, the method returns false without touching the table.
        if(issuerId == null || issuerId.isEmpty() || tokenId == null || tokenId.isEmpty() || atc == null || atc.isEmpty()) {
            Logger.debug(LOGTAG, "Unable to get required data, check input...");
            return false;
        }
        
        // The status must be non-null, because equals is called on it further down to choose the
        // filter.
        String txnStatus = updateData.getStatus();
        
        String txnDateTime = null;

        // The notification carries a two-digit-year date and a time. Joined, they form a 12-digit
        // yyMMddHHmmss string, which is rewritten as a 14-digit yyyyMMddHHmmss string.
        // SimpleDateFormat places the two-digit year in the window running 80 years before to 20
        // years after the time the formatter was created.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMddHHmmss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            txnDateTime = sdf2.format(sdf1.parse(updateData.getTransDate()+updateData.getTransTime()));
            Logger.debug(LOGTAG, "final txn date time : " + txnDateTime);
        } catch (ParseException e) {
            Logger.logException(LOGTAG, e);
        }
        
        UpdateBuilder<NofTransactionData, Long> updateBuilder = getDbHelper().getNOFTransactionDao().updateBuilder();
        
        // Merchant name and location are passed as SelectArg, which ORMLite binds as statement
        // arguments instead of writing the values into the SQL text.
        updateBuilder.updateColumnValue("merchantName", new SelectArg(updateData.getCardAcceptorName()));
        updateBuilder.updateColumnValue("merchantLocation", new SelectArg(updateData.getCardAcceptorLocation()));
        updateBuilder.updateColumnValue("approvalCode", updateData.getApprovalCode());
        updateBuilder.updateColumnValue("status", updateData.getStatus());
       
        if (txnDateTime != null) {
            updateBuilder.updateColumnValue("dateTime", txnDateTime);
        }
        
        updateBuilder.updateColumnValue("terminalId", updateData.getTerminalID());
        updateBuilder.updateColumnValue("stan", updateData.getStan());
        updateBuilder.updateColumnValue("responseCode", updateData.getResponseCode());
        // Redemption amount and loyalty provider are only written when non-empty, so an absent
        // value keeps what the row already holds.
        if(updateData.getRedemptionAmt() != null && updateData.getRedemptionAmt().length() > 0) {
            updateBuilder.updateColumnValue("redemptionAmt", updateData.getRedemptionAmt());
        }
        
        if(updateData.getLoyaltyProvider() != null && updateData.getLoyaltyProvider().length() > 0) {
            updateBuilder.updateColumnValue("loyaltyProvider", updateData.getLoyaltyProvider());
        }
        
        /*Check if Update is old if so then dont update the row from Notification */
        Where<NofTransactionData, Long> where;
        // The filter always matches token ID, issuer ID and ATC. A REVERSED notification also
        // requires the row's status to be null or different from REVERSED, so a row that is
        // already reversed is left alone. Any other status requires the row's status to be null or
        // neither REVERSED nor DECLINED, so a later notification cannot overwrite a row that has
        // already ended reversed or declined.
        if(txnStatus.equals("REVERSED")){
           where = updateBuilder.where().eq( "tokenID", updateData.getTokenID()).and().eq("issuerId", updateData.getIssuerID()).and().eq("atc", updateData.getATC());
           where.and(where, where.or( where.isNull( "status"), where.ne("status", txnStatus)));
           
        }else{
           where = updateBuilder.where().eq( "tokenID", updateData.getTokenID()).and().eq("issuerId", updateData.getIssuerID()).and().eq("atc", updateData.getATC());
           where.and(where, where.or( where.isNull( "status"), where.and( where.ne( "status", "REVERSED"), where.ne( "status", "DECLINED"))));
           
        }
        // update() returns the number of changed rows. 0 means either that no row matched the keys
        // or that the status filter kept the row as it was.
        int updatedRows = updateBuilder.update();
        
        Logger.debug(LOGTAG, "updated rows : " + updatedRows);
        
        if (updatedRows > 0) {
            isNOFTxnUpdated = true;
        }
        
        return isNOFTxnUpdated;
    }
    
    /**
     * Updates the <code>TransactionData</code> rows matching the token ID, issuer ID and ATC
     * of the given <code>SalesNotification</code>.
     * @param updateData Contains the updated notification values.
     * @return true if at least one row was updated, false otherwise.
     */
    public boolean updateSalesNotification (SalesNotification updateData) throws SQLException{
        boolean isTxnUpdated = false;
        
        // Follows the same steps as updateNOFSalesNotification, but on the TransactionData table:
        // the three keys are required, and an empty one returns false.
        String issuerId = updateData.getIssuerID();
        String tokenId = updateData.getTokenID();
        String atc = updateData.getATC();
        
        Logger.debug(LOGTAG, "updating sales notification for " + issuerId + ", " + tokenId + ", " + atc);
        
        if(issuerId == null || issuerId.isEmpty() || tokenId == null || tokenId.isEmpty() || atc == null || atc.isEmpty()) {
            Logger.debug(LOGTAG, "Unable to get required data, check input...");
            return false;
        }
        
        String txnStatus = updateData.getStatus();
        
        String txnDateTime = null;

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMddHHmmss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            // Turns the yyMMddHHmmss concatenation into yyyyMMddHHmmss. On a parse failure the
            // dateTime column is skipped and the other columns are still written.
            txnDateTime = sdf2.format(sdf1.parse(updateData.getTransDate()+updateData.getTransTime()));
            Logger.debug(LOGTAG, "final txn date time : " + txnDateTime);
        } catch (ParseException e) {
            Logger.logException(LOGTAG, e);
        }
        
        UpdateBuilder<TransactionData, Long> updateBuilder = getDbHelper().getTransactionDao().updateBuilder();
        
        // Merchant name and location are bound as statement arguments through SelectArg. The
        // remaining columns are set directly.
        updateBuilder.updateColumnValue("merchantName", new SelectArg(updateData.getCardAcceptorName()));
        updateBuilder.updateColumnValue("merchantLocation", new SelectArg(updateData.getCardAcceptorLocation()));
        updateBuilder.updateColumnValue("approvalCode", updateData.getApprovalCode());
        updateBuilder.updateColumnValue("status", updateData.getStatus());
       
        if (txnDateTime != null) {
            updateBuilder.updateColumnValue("dateTime", txnDateTime);
        }
        
        updateBuilder.updateColumnValue("terminalId", updateData.getTerminalID());
        updateBuilder.updateColumnValue("stan", updateData.getStan());
        updateBuilder.updateColumnValue("responseCode", updateData.getResponseCode());
        if(updateData.getRedemptionAmt() != null && updateData.getRedemptionAmt().length() > 0) {
            updateBuilder.updateColumnValue("redemptionAmt", updateData.getRedemptionAmt());
        }
        
        if(updateData.getLoyaltyProvider() != null && updateData.getLoyaltyProvider().length() > 0) {
            updateBuilder.updateColumnValue("loyaltyProvider", updateData.getLoyaltyProvider());
        }
        
        /*Check if Update is old if so then dont update the row from Notification */
        Where<TransactionData, Long> where;
        // A REVERSED notification only updates rows whose status is null or not yet REVERSED. Any
        // other status only updates rows whose status is null or neither REVERSED nor DECLINED.
        if(txnStatus.equals("REVERSED")){
           where = updateBuilder.where().eq( "tokenID", updateData.getTokenID()).and().eq("issuerId", updateData.getIssuerID()).and().eq("atc", updateData.getATC());
           where.and(where, where.or( where.isNull( "status"), where.ne("status", "REVERSED")));
           
        }else{
           where = updateBuilder.where().eq( "tokenID", updateData.getTokenID()).and().eq("issuerId", updateData.getIssuerID()).and().eq("atc", updateData.getATC());
           where.and(where, where.or( where.isNull( "status"), where.and( where.ne( "status", "REVERSED"), where.ne( "status", "DECLINED"))));
           
        }
        // true is returned only when at least one row passed both the key match and the status
        // filter.
        int updatedRows = updateBuilder.update();
        
        Logger.debug(LOGTAG, "updated rows : " + updatedRows);
        
        if (updatedRows > 0) {
            isTxnUpdated = true;
        }
        
        return isTxnUpdated;
    }
    
    /**
     * Rows with uploaded = 0 are those not yet flagged by updateNOFTransactionToUploaded. The
     * result is copied into a new ArrayList.
     */
    public ArrayList<NofTransactionData> getNOFTransactionToUpload() throws SQLException {
        PreparedQuery<NofTransactionData> findQuery = getDbHelper().getNOFTransactionDao().queryBuilder().where().eq("uploaded",0).prepare();        
        
        List<NofTransactionData> listResults = getDbHelper().getNOFTransactionDao().query(findQuery);
     
        return new ArrayList<NofTransactionData>(listResults);
    }
    
    public void truncateNOFTransactionTable(long transactionMaxNum) throws SQLException {
        
        
        // Trims the NOF table the same way truncateTransactionTable trims its table. Each
        // NofTransactionData key row is read through a TransactionData variable, which compiles
        // because it is a subtype.
        List<NofTransactionData> allTransactionData = getDbHelper().getNOFTransactionDao().query(getDbHelper().getNOFTransactionDao().queryBuilder().distinct().
                selectColumns("issuerId", "cardID").prepare());
        
        if (allTransactionData != null) {
            for (int i = 0; i < allTransactionData.size(); i++) {
                TransactionData transactionData = allTransactionData.get(i);
                if (transactionData != null) {
                    String issuerId = transactionData.getIssuerID();
                    String cardId = transactionData.getCardID();
                    // get the issuer id and card id combination
                    if (issuerId == null || issuerId.isEmpty() || cardId == null || cardId.isEmpty()) {
                        continue;
                    }
                    
                    QueryBuilder<NofTransactionData, Long> builder = getDbHelper().getNOFTransactionDao().queryBuilder();
                    builder.where().eq("issuerId", issuerId).and().eq("cardID", cardId);
                    PreparedQuery<NofTransactionData> query = builder.orderBy("ID", true).prepare();
                    ArrayList<NofTransactionData> result = (ArrayList<NofTransactionData>) getDbHelper().getNOFTransactionDao().query(query);
                    if(result == null || result.isEmpty() ||
                            result.size() <= transactionMaxNum){
                        continue;
                    }
                    long minPrimaryKey = -1;
                    long maxPrimaryKey = -1;
                    // With a limit of 2 and IDs 4, 7, 9, 20, the loop covers 4 and 7, so the
                    // delete below removes IDs 4 to 7 for this pair and keeps 9 and 20.
                    for(int j=0;j<result.size()-transactionMaxNum;j++){
                        try{
                            TransactionData data = result.get(j);
                            long primaryKey = data.getId();
                            if(j==0){
                                minPrimaryKey = data.getId();
                                maxPrimaryKey = data.getId();
                            }else{
                                if(minPrimaryKey>primaryKey){
                                    minPrimaryKey = primaryKey; 
                                }
                                if(maxPrimaryKey<primaryKey){
                                    maxPrimaryKey = primaryKey; 
                                }
                            }
                        }catch(Exception e){
                            continue;
                        }
                    }

                    // The delete is limited to this issuer and card, so rows of other pairs inside
                    // the ID range stay.
                    if(minPrimaryKey>-1 && maxPrimaryKey>-1 && minPrimaryKey<maxPrimaryKey){
                        DeleteBuilder<NofTransactionData, Long> b = getDbHelper().getNOFTransactionDao().deleteBuilder();
                        b.where().eq("issuerId", issuerId).and().
                        eq("cardID", cardId).and().
                        ge("ID", minPrimaryKey).and().le("ID", maxPrimaryKey);
                        b.delete();
                    }
                }
            }
        }
        
    }
    
    /**
     * Marks the transactions of the card referred to by nofTransactionData as having been uploaded
     * @param nofTransactionData The transaction whose card ID selects the rows to update
     * @throws SQLException If there are errors while updating when saving data.
     */
    public void updateNOFTransactionToUploaded(NofTransactionData nofTransactionData) throws SQLException {
        UpdateBuilder<NofTransactionData, Long> updateBuilder = getDbHelper().getNOFTransactionDao().updateBuilder();
        updateBuilder.updateColumnValue("uploaded", 1);
        updateBuilder.where().eq("cardID",nofTransactionData.getCardID());
        updateBuilder.update();
    }
    
    /**
     * Returns how many keys to fetch to bring the card back up to its per-download allowance.
     * Lookup errors are swallowed: with no card found the result is 0, and if only the purge or
     * count fails, the count stays 0 and the full allowance is returned. For example, an allowance
     * of 10 with 4 keys left gives 6, and 12 left gives -2, which is clamped to 0.
     */
    public int getNumberOfKeysToDownload(String issuerId, String cardId, String nofTokenID) {
        CardData cardData = null;
        int noOfKeysLeftInDb = 0;

        try {
            cardData = getInstance().getNOFCard(issuerId, cardId);
            
            if(cardData != null) {
                // Expired tokens are purged before the count, so only keys still within the card's
                // TTL reduce the allowance.
                getInstance().purgeExpiredToken(issuerId, cardId, nofTokenID, cardData.getTtlMins());
            }
            
            noOfKeysLeftInDb = getInstance().getNoOfKeys(issuerId, cardId, nofTokenID);
        } catch (DBNotInitialisedException | SQLException e) {
        }

        if (cardData == null) {
            return 0;
        }

        int maxAllowedKeysToDownload = cardData.getNumberOfTokenPerDownload();

        Logger.error(LOGTAG, "Number of keys left : " + noOfKeysLeftInDb);
        Logger.error(LOGTAG, "Max keys to download : " + maxAllowedKeysToDownload);

        int noOfKeysToDownload = maxAllowedKeysToDownload - noOfKeysLeftInDb;
        return Math.max(noOfKeysToDownload, 0);

    }
    
    /**
     * The NOF form, which is also keyed by token ID. It looks up the NOF card by all three IDs,
     * purges that token's expired NOF tokens and counts what remains. Errors are swallowed as in
     * getNumberOfKeysToDownload.
     */
    public int getNumberOfNOFKeysToDownload(String issuerId, String cardId, String nofTokenID) {
        CardData cardData = null;
        int noOfKeysLeftInDb = 0;

        try {
            cardData = getInstance().getNOFCard(issuerId, cardId, nofTokenID);
            
            if(cardData != null) {
                getInstance().purgeExpiredNOFToken(issuerId, cardId, nofTokenID, cardData.getTtlMins());
            }
            
            noOfKeysLeftInDb = getInstance().getNoOfNOFKeys(issuerId, cardId, nofTokenID);
        } catch (DBNotInitialisedException | SQLException e) {
        }

        if (cardData == null) {
            return 0;
        }

        // Only a card whose token state is TokenStatus.ACTIVE can get a positive figure. Any other
        // state returns 0, whatever is left in the table.
        if (cardData.getCardTokenState() == TokenStatus.ACTIVE) {

            int maxAllowedKeysToDownload = cardData.getNumberOfTokenPerDownload();

            // For example, an allowance of 5 with 1 key left gives 4, and with 5 or more left the
            // result clamps to 0.
            int noOfKeysToDownload = maxAllowedKeysToDownload - noOfKeysLeftInDb;
            return Math.max(noOfKeysToDownload, 0);
        } else {
            return 0;
        }
    }
    
    /**
     * Every DAO call in this class goes through this accessor, either on this instance or on the
     * singleton.
     */
    public DBHelper getDbHelper() {
        return dbHelper;
    }
    
    /**
     * Replacing the helper redirects every later call, because no DAO is cached outside it.
     */
    public void setDbHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
    
    /**
     * Set by the constructor and also public, so it can be replaced directly or through
     * setDbHelper.
     */
    public DBHelper dbHelper;

    /**
     * Counts the NOF tokens of one token ID for the card by loading the matching rows.
     * getNumberOfNOFKeysToDownload subtracts this figure from the allowance.
     */
    public int getNoOfNOFKeys(String issuerID, String cardId, String nofTokenId) throws SQLException {
        
        QueryBuilder<NOFTokenData, Long> queryBuilder = getDbHelper().getNOFTokenDao().queryBuilder();
        Where<NOFTokenData, Long> where = queryBuilder.where();
        where.eq("cardOID", cardId).and().eq("issuerID", issuerID).and().eq("tokenID", nofTokenId);
        
        List<NOFTokenData> findQuery = getDbHelper().getNOFTokenDao().query(where.prepare());
        
        if(findQuery == null) {
            return 0;
        }
        
        return findQuery.size();
        
    }

    /**
     * Uses the same replace-by-issuer step as the three-argument savePublicKey and also stores the
     * key's index number and check value. SQL errors are logged and not rethrown.
     */
    public boolean savePublicKey(String issuerID, String modulus, String exponent, String indexNumber,
            String checkvalue) {
        
        try {
            DeleteBuilder<PublicKeyData, Long> pkDeleteBuilder = getDbHelper().getPublicKeyDao().deleteBuilder();
            pkDeleteBuilder.where().eq("issuer_id", issuerID);
            pkDeleteBuilder.delete();
            
            //save new one
            PublicKeyData pkData = new PublicKeyData();
            pkData.setIssuerID(issuerID);
            pkData.setExponent(exponent);
            pkData.setModulus(modulus);
            pkData.setIndexNumber(indexNumber);
            pkData.setCheckValue(checkvalue);
            
            getDbHelper().getPublicKeyDao().create(pkData);
            
            return true;
    
        } catch (SQLException e) {
            Logger.error(LOGTAG, "SQL error " + e.getMessage());
        }
        
        return true; 
        
    }

}
