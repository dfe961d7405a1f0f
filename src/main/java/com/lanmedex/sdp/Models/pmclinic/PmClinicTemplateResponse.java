/*
 * Describes a full PM clinic template as Gson reads it: the keys from PmClinicTemplateSummary plus
 * lists of levels, components with their questions, comments and compartments. Gson includes
 * superclass fields, so one JSON object fills both layers. Adding a field here whose key the
 * superclass already uses, such as Id, makes Gson reject the class for declaring duplicate names.
 * PMClinicFormVM reuses Photo and mirrors the other nested types in a filled-in form.
 */
package com.lanmedex.sdp.Models.pmclinic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PmClinicTemplateResponse extends PmClinicTemplateSummary{
    @SerializedName("Levels")
    public List<Levels> Levels;
    @SerializedName("Components")
    public List<Components> Components;
    @SerializedName("Comments")
    public List<Comments> Comments;
    @SerializedName("Compartments")
    public List<Compartments> Compartments;

    /**
     * An inner, non-static class, unlike most of its siblings, so creating one in code needs an
     * enclosing PmClinicTemplateResponse instance.
     */
    public class Compartments{
        @SerializedName("Id")
        public String Id;
        @SerializedName("CompartmentTitle")
        public String CompartmentTitle;
        @SerializedName("CompartmentMinVal")
        public String CompartmentMinVal;
        @SerializedName("CompartmentMaxVal")
        public String CompartmentMaxVal;
    }

    public static class Comments{
        @SerializedName("Id")
        public String Id;
        @SerializedName("SectionId")
        public String SectionId;
        @SerializedName("Value")
        public String Value;
        @SerializedName("FieldType")
        public String FieldType;
        @SerializedName("Photos")
        public List<Photo> Photos;
    }

    public static class Levels{
        @SerializedName("Id")
        public String Id;
        @SerializedName("LevelTitle")
        public String LevelTitle;
    }

    public static class Components{
        @SerializedName("Name")
        public String Name;
        @SerializedName("Questions")
        public List<Questions> Questions;
    }

    /**
     * Also an inner class. Its Item, Condition, MeasurementValueType, MinStdValue, MaxStdValue,
     * Unit, KparValueKey, DataCollectionType and AddtoCustomerReport keys are the same as those of
     * PMClinicFormVM.QuestionInfo.
     */
    public class Questions{
        @SerializedName("Id")
        public String Id;
        @SerializedName("Title")
        public String Title;
        @SerializedName("QuestionPhoto")
        public String QuestionPhoto;
        @SerializedName("Component")
        public String Component;
        @SerializedName("Item")
        public String Item;
        @SerializedName("Condition")
        public String Condition;
        @SerializedName("SpecialNotes")
        public String SpecialNotes;
        @SerializedName("MeasurementValueType")
        public String MeasurementValueType;
        @SerializedName("MinStdValue")
        public String MinStdValue;
        @SerializedName("MaxStdValue")
        public String MaxStdValue;
        @SerializedName("Unit")
        public String Unit;
        @SerializedName("UnitOther")
        public String UnitOther;
        @SerializedName("KparValueKey")
        public String KparValueKey;
        @SerializedName("MeasurementType")
        public String MeasurementType;
        @SerializedName("AddtoCustomerReport")
        public String AddtoCustomerReport;
        @SerializedName("DataCollectionType")
        public String DataCollectionType;

    }

    /**
     * Has no annotations, so under Gson's default naming the keys are the field names as written,
     * including lowercase name and type.
     */
    public static class Photo {
        public String Id;
        public String Url;
        public String Token;
        public String name;
        public String type;
    }
}
