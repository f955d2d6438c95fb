/*
 * Collects one order being filled in across several screens: a JSON array of per-image entries,
 * the object kind id, contact and affected-party details, optional coordinates and an address. The
 * constructor stores each new object in a static slot that getInstance returns, creating one
 * lazily if none exists, and clearAuftrag swaps in a fresh object. addParams flattens that current
 * static object, not necessarily the receiver, into a string map for upload, and addImages adds
 * numbered keys for each image entry.
 */
package de.bridazo.v2.Model;

import android.content.Context;

import de.bridazo.v2.Constants;
import de.bridazo.v2.Decoder;
import de.bridazo.v2.User.UserCompat;
import de.bridazo.v2.Utils.BitmapUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Auftrag {
    /**
     * Static slot overwritten by every constructor call, so the most recently created Auftrag is
     * what getInstance and addParams see.
     */
    private static Auftrag mInstance;

    /**
     * Each element is a JSONObject keyed Untergrund, Oberflaeche, Breite, Hoehe and optionally
     * Image; its array position is the id the setters take.
     */
    private JSONArray images = new JSONArray();
    private String uebersichtImage = "";
    private int objectArtId = 0;

    //Contact data
    private String kontaktNotiz, kontaktTel, kontaktName;
    private String geschaedigterNotiz, geschaedigterTel, geschaedigterName;
    private boolean isGeschaedigter, isAnsprechpartner;

    //Coordinates
    private boolean savedCoordinates = false;
    private boolean useCoordinates = false;
    private double lat, lon;
    private float accur;

    //Adress
    private String street, plz, ort;

    //Context
    private Context context;

    public Auftrag(Context con){
        isGeschaedigter = isAnsprechpartner = false;
        context = con;
        mInstance = this;
    }


    /**
     * At most one empty entry is appended. With two entries, id 2 appends slot 2 and fills it, but
     * id 3 also appends only slot 2, so getJSONObject(3) throws and the caught JSONException
     * leaves nothing stored at 3.
     */
    public void setGraffitiImage(int id, int untergrund, int oberflaeche, double breite, double hoehe){
        if(images.length() <= id){
            JSONObject image = new JSONObject();
            images.put(image);
        }
        try {
            JSONObject object = images.getJSONObject(id);
            object.put("Untergrund",untergrund);
            object.put("Oberflaeche",oberflaeche);
            object.put("Breite",breite);
            object.put("Hoehe",hoehe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addImage(){
        JSONObject image = new JSONObject();
        images.put(image);
    }

    /**
     * Uses the same append-one-slot rule as setGraffitiImage and stores the image string under
     * Image.
     */
    public void setGraffitiImageBitmap(int id, String bmp){
        if(images.length() <= id){
            JSONObject image = new JSONObject();
            images.put(image);
        }
        try {
            images.getJSONObject(id).put("Image",bmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing shifts later entries down by one, so their ids and their upload numbers in
     * addImages change.
     */
    public void removeImage(int id){
        images.remove(id);
    }

    public void clearImages(){
        // Replaces the array, so an array returned earlier by getGraffitiImages keeps the old
        // entries.
        images = new JSONArray();
    }

    public JSONArray getGraffitiImages(){
        return images;
    }

    public void setObjektArt(int artId){
        objectArtId = artId;
    }

    public int getObjectArt(){
        return objectArtId;
    }

    public void setAdress(String streetStr, String plzStr, String ortStr){
        street = streetStr;
        plz = plzStr;
        ort = ortStr;
    }

    public String getStreet() {
        return street;
    }

    public String getPlz() {
        return plz;
    }

    public String getOrt() {
        return ort;
    }

    public void setKontaktNotiz(String kontaktNotiz) {
        this.kontaktNotiz = kontaktNotiz;
    }

    public void setKontaktTel(String kontaktTel) {
        this.kontaktTel = kontaktTel;
    }

    public void setKontaktName(String kontaktName) {
        this.kontaktName = kontaktName;
    }

    public void setGeschaedigterNotiz(String geschaedigterNotiz) {
        this.geschaedigterNotiz = geschaedigterNotiz;
    }

    public void setGeschaedigterTel(String geschaedigterTel) {
        this.geschaedigterTel = geschaedigterTel;
    }

    public void setGeschaedigterName(String geschaedigterName) {
        this.geschaedigterName = geschaedigterName;
    }

    public String getKontaktNotiz() {
        return kontaktNotiz;
    }

    public String getKontaktTel() {
        return kontaktTel;
    }

    public String getKontaktName() {
        return kontaktName;
    }

    public String getGeschaedigterNotiz() {
        return geschaedigterNotiz;
    }

    public String getGeschaedigterTel() {
        return geschaedigterTel;
    }

    public String getGeschaedigterName() {
        return geschaedigterName;
    }

    public void setGeschaedigter(boolean geschaedigter) {
        isGeschaedigter = geschaedigter;
    }

    public void setAnsprechpartner(boolean ansprechpartner) {
        isAnsprechpartner = ansprechpartner;
    }

    public boolean isGeschaedigter() {
        return isGeschaedigter;
    }

    public boolean isAnsprechpartner() {
        return isAnsprechpartner;
    }

    /**
     * Sets savedCoordinates, which addParams checks before sending lat, lon and accuracy.
     * useCoordinates is a separate flag that nothing in this class reads.
     */
    public void setCoordinates(double la, double lo, float accu){
        lat = la;
        lon = lo;
        accur = accu;
        savedCoordinates = true;
    }

    public boolean isUseCoordinates() {
        return useCoordinates;
    }

    public void setUseCoordinates(boolean useCoordinates) {
        this.useCoordinates = useCoordinates;
    }

    public boolean isSavedCoordinates() {
        return savedCoordinates;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getAccur() {
        return accur;
    }

    public String getUebersichtImage() {
        return uebersichtImage;
    }

    public void setUebersichtImage(String uebersichtImage) {
        this.uebersichtImage = uebersichtImage;
    }

    /**
     * The context is used only when no instance exists yet; later calls ignore it.
     */
    public static Auftrag getInstance(Context con){
        if(mInstance == null){
            mInstance = new Auftrag(con);
        }
        return mInstance;
    }

    /**
     * The receiver keeps its data. Only the static slot gets a fresh object built with this
     * object's context, so callers that still hold the old reference see stale values.
     */
    public void clearAuftrag(){
        mInstance = new Auftrag(context);
    }

    /**
     * Every value is read through getInstance. The email is empty when the user is not logged in,
     * and null fields are put into the map as null values.
     */
    public void addParams(Map<String,String> params){
        params.put("action", String.valueOf(Constants.REQUEST_UPLOAD_AUFTRAG));
        params.put("email", UserCompat.getEmail(context));
        params.put("device","android");
        params.put("appversion",String.valueOf(16));
        if(Auftrag.getInstance(context).isSavedCoordinates()){
            params.put("lat",String.valueOf(Auftrag.getInstance(context).getLat()));
            params.put("lon",String.valueOf(Auftrag.getInstance(context).getLon()));
            params.put("accuracy",String.valueOf(Auftrag.getInstance(context).getAccur()));
        }

        params.put("graffiti_street",Auftrag.getInstance(context).getStreet());
        params.put("graffiti_plz",Auftrag.getInstance(context).getPlz());
        params.put("graffiti_city",Auftrag.getInstance(context).getOrt());
        // The kind id is shifted down before decoding, so id 1 decodes index 0, and the default id
        // 0 passes -1.
        params.put("building",Decoder.decodeIdToString("Object_art_decode",Auftrag.getInstance(context).getObjectArt() - 1));
        // The overview image must not be null, because isEmpty is called on it. The empty string
        // it starts with means no building_image key is sent.
        if(!Auftrag.getInstance(context).getUebersichtImage().isEmpty()) {
            params.put("building_image", Auftrag.getInstance(context).getUebersichtImage());
        }
        params.put("aggrieved_name",Auftrag.getInstance(context).getGeschaedigterName());
        params.put("aggrieved_tel",Auftrag.getInstance(context).getGeschaedigterTel());
        params.put("contact_name",Auftrag.getInstance(context).getKontaktName());
        params.put("contact_tel",Auftrag.getInstance(context).getKontaktTel());
        params.put("notice",Auftrag.getInstance(context).getGeschaedigterNotiz());
        params.put("contact_notice",Auftrag.getInstance(context).getKontaktNotiz());

        addImages(params);
    }

    /**
     * Upload keys count from 1, so entry 0 becomes image_1, g1_surface, g1_habit, g1_width and
     * g1_height.
     */
    private void addImages(Map<String,String> params){
        JSONArray array = Auftrag.getInstance(context).getGraffitiImages();

        for(int i=0;i < array.length();i++){
            try {
                String idS = String.valueOf(i+1);
                JSONObject object = array.getJSONObject(i);

                // A missing Image key, or a null result from compressImage, leaves out only
                // image_N, and the dimension keys are still sent.
                if(!object.isNull("Image")){
                    String image = BitmapUtils.compressImage(object.getString("Image"));
                    if(image != null) {
                        params.put("image_" + idS, image);
                    }
                }

                // Untergrund is decoded with id minus one but Oberflaeche as stored. A missing key
                // throws, which skips that entry's remaining keys, and the loop continues with the
                // next entry.
                params.put("g" + idS + "_surface",Decoder.decodeIdToString("Untergrund_decode",object.getInt("Untergrund") - 1));
                params.put("g" + idS + "_habit",Decoder.decodeIdToString("Oberflaeche_decode",object.getInt("Oberflaeche")));
                params.put("g" + idS + "_width",String.valueOf(object.getDouble("Breite")));
                params.put("g" + idS + "_height",String.valueOf(object.getDouble("Hoehe")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
