<resource>
    <id>notes</id>
    <name>Notes</name>
    <description>Notes on the tables of the server</description>
    <properties>
        <property name="note_id" type="integer" pk="true" description="Note id"/>
        <property name="tbl_nam" type="string" description="Table the note is about"/>
        <property name="title" type="string" description="Title"/>
        <property name="body" type="string" description="Text"/>
        <property name="ins_dt" type="date" description="Created"/>
    </properties>
    <actions>
        <action ref="listNotes" type="list"/>
        <action ref="getNote" type="get"/>
        <action ref="createNote" type="add"/>
        <action ref="changeNote" type="edit"/>
        <action ref="removeNote" type="delete"/>
    </actions>
</resource>
