/*
 * Carries a list of PA entries. The body holds the Pa list plus carColName and paColName strings,
 * and each Pa keeps its data as compact strings. Helper methods parse those strings into typed
 * values (car lists, a LatLng, a Date) on every call rather than caching them.
 */
package br.com.raldazo.taxifonedriver.message;

import android.util.Log;

import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PaListMessage extends Message<PaListMessage.PaListMessageBody> {
    public static final String TYPE  = "PaListMessage";

    private PaListMessageBody body = new PaListMessageBody();

    @Override
    public PaListMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(PaListMessageBody body) {
        this.body = body;
    }

    public static class PaListMessageBody extends MessageBody {
        /**
         * Null until setPaList is called; the body does not default it to an empty list.
         */
        private List<Pa> paList;
        private String carColName;
        private String paColName;

        public List<Pa> getPaList() {
            return paList;
        }

        public void setPaList(List<Pa> paList) {
            this.paList = paList;
        }

        public String getCarColName() {
            return carColName;
        }

        public void setCarColName(String carColName) {
            this.carColName = carColName;
        }

        public String getPaColName() {
            return paColName;
        }

        public void setPaColName(String paColName) {
            this.paColName = paColName;
        }
    }

    public static class Pa implements Serializable {
        // c: carros, d: distância, l: localização ("lat,lng"), n: nome, sc: horários
        private String n;
        private String c;
        private Long d;
        private String l;
        private List<Schedule> sc;

        /**
         * Turns ", " into "," before splitting, so "1, 2,3" gives ["1","2","3"]. Null or empty
         * input returns an immutable empty list. Any other input returns a fixed-size list backed
         * by the split array, so add and remove on it throw.
         */
        public List<String> carList(){
            if(StringUtil.isNullOrEmpty(c)){
                return Collections.emptyList();
            }
            return Arrays.asList(c.replaceAll(", ", ",").split(","));
        }

        /**
         * Trims each piece and skips, after logging, any piece that is not an integer, so "1, x,3"
         * yields [1, 3]. An empty string splits into one empty piece, which fails to parse and
         * leaves the list empty.
         */
        public List<Integer> carIntegerList() {
          List<Integer> intCarsList = new ArrayList<>();
            if (c == null) {
              return intCarsList;
            }
            for (String car : c.split(",")) {
              try {
                intCarsList.add(Integer.valueOf(car.trim()));
              } catch (Exception ex) {
                Log.d(PaListMessage.class.getSimpleName(), "erro inesperado", ex);
              }
            }
            return intCarsList;
        }

        public String getName() {
            return n;
        }

        public void setName(String name) {
            this.n = name;
        }

        public Long getDistance() {
            return d;
        }

        public void setDistance(Long distance) {
            this.d = distance;
        }

        public String getCars() {
            return c;
        }

        public void setCars(String cars) {
            this.c = cars;
        }

        public List<Schedule> getSchedule() {
            return sc;
        }

        public void setSchedule(List<Schedule> schedules) {
            this.sc = schedules;
        }

        /**
         * Parses l on every call: "-23.5,-46.6" splits into latitude -23.5 and longitude -46.6.
         * Null gives null. A value with fewer than two parts or a non-numeric part throws, since
         * nothing here catches the failure.
         */
        public LatLng getLocation() {
            if (l == null) return null;

            String[] commaSeparatedArr = l.split(",");

            double latitude = Double.parseDouble(commaSeparatedArr[0]);
            double longitude = Double.parseDouble(commaSeparatedArr[1]);


            return new LatLng(latitude, longitude);
        }
    }

    public static class Schedule implements Serializable{
        private String dt;
        private String obs;

        public Schedule() {
        }

        public Schedule(String dt, String obs) {
            this.dt = dt;
            this.obs = obs;
        }

        /**
         * Parses dt with the pattern yyyy-MM-dd HH:mm through DateBuilder each time it is called.
         */
        public Date dtDate(){
            return DateBuilder.parse(dt, "yyyy-MM-dd HH:mm");
        }

        @Override
        public String toString() {
            Date dtDate = dtDate();
            String time = new SimpleDateFormat("HH:mm").format(dtDate) + "h";
            if(StringUtil.isNullOrEmpty(obs)){
                return time;
            }
            return time + " - " + obs;
        }

        public String getDt() {
            return dt;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }

        public String getObs() {
            return obs;
        }

        public void setObs(String obs) {
            this.obs = obs;
        }
    }
}
