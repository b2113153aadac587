/*
 * Filters a list of MediaObj by an exact, case-sensitive match on subcategory or type. Each filter
 * returns a new list in the original order, and elements whose field is null never match.
 */
package com.garsalio.communication_tablet.helpers;

import com.garsalio.communication_tablet.MediaObj;

import java.util.ArrayList;

public class MediaSelector {
    ArrayList<MediaObj> medias;

    public MediaSelector(ArrayList<MediaObj> media) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show up in
        // later selections.
        medias = media;
    }

    public ArrayList<MediaObj> selectSubcategory(String subCategory) {
        ArrayList<MediaObj> output = new ArrayList<MediaObj>();

        for( MediaObj element :medias){
            if( element.get_subcategory()!=null &&  element.get_subcategory().equals(subCategory))
                output.add(element);
        }

        return output;
    }

    public ArrayList<MediaObj> selectType(String type) {
        ArrayList<MediaObj> output = new ArrayList<MediaObj>();

        for( MediaObj element :medias){
            if(element.get_type()!=null &&  element.get_type().equals(type))
                output.add(element);
        }

        return output;
    }
}
